touxiang_boss.png
So you are the captain of  this little gate. Kneel,   and I may spare you.
touxiang_hero.png
Never! Taste my blade!     (Press 9: ultimate)
