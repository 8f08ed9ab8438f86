Quit the game?
Yes
No
