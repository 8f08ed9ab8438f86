CONTROLS
4/6 or Left/Right: walk
2/8 or Up/Down: step up
 or down the road
5 or Fire: attack. Press
 again as a swing ends to
 chain a four-hit combo
0: dash forward, costs
 stamina
9: ultimate, hits every
 foe on screen, uses one
 charge
Left soft key: pause menu
Right soft key: SMS shop
 
THE BARS
Red: health
Blue: stamina, refills
 by itself
Green: rage. Every hit you
 deal or take fills it. A
 full bar gives one
 ultimate charge (icons)
Yellow line: experience
 
THE CAMP
Press 5 next to someone
 to talk. The merchant
 sells gear for gold.
Walk east out of the camp
 to pick a battlefield
 and a difficulty.
 
BATTLE
Enemies come in waves.
Beat every wave, then
 follow the arrow east.
Fallen foes may drop gold,
 potions or gear. Potions
 work when picked up.
A revive pill in your bag
 brings you back once
 when you fall.
 
GEAR
Pause, pick the hero
 icon, choose an item and
 Equip it. Armor, helm
 and boots add defense,
 weapons add attack.
