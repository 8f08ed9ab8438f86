touxiang_hero.png
He got away. We fall back  to the camp and regroup.
touxiang_han.png
Aye, captain. Next time we take the fight to them.
