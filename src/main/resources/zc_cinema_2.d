touxiang_han.png
Every hit fills your rage, the green bar. A full bar  gives one ultimate charge.
touxiang_han.png
Press 9 to unleash the     ultimate on every foe on   screen.
