touxiang_han.png
Before the fight, a quick  drill, captain.
touxiang_han.png
Press 5 again and again to chain a four-hit combo.    Watch!
