Chain your swings:  press 5 again just  as a strike ends.
A dash with 0 slips you past a crowd.   Mind your stamina.
Save your ultimate  for the big waves.  It hits every foe   you can see.
Archers keep their  distance. Close in  fast and cut them   down.
The merchant trades fine steel for gold.Better gear, longer life.
Open the pause menu to change your      equipment.
Keep a revive pill  in your bag. You    never know.
Harder battles give more gold and       experience, and     deadlier enemies.
Generals hit hard.  When the screen     flashes white, get  out of the way!
Pick up what the    enemy drops. Potionsheal you on the     spot.
I fought at the     South Pass once.    Never again, I said.Yet here I am.
Rest while you can, captain. The next   battle will not     wait.
Every hit you give  or take fuels your  rage. Use it!
