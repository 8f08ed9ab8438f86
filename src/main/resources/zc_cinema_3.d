touxiang_han.png
Good. Beat every wave, thenfollow the arrow east to   leave the field.
touxiang_hero.png
Understood. Let them come!
