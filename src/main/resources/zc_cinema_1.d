touxiang_han.png
Well struck! Next, the     dash. It costs stamina, theblue bar.
touxiang_han.png
Press 0 to dash forward    through the enemy.
