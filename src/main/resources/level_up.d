LEVEL UP!
Press 5 to go on
