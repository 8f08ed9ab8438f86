touxiang_han.png
Captain! The raiders have  broken through the outer   wall!
touxiang_hero.png
Then we hold the gate.     Every man to me!
