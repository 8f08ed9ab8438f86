Erase the saved game?
Yes
No
