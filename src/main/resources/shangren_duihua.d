touxiang_shangren.png
Welcome, captain!   The finest steel    this side of the    border.
touxiang_shangren.png
Blades, armor,      revive pills... Goldonly, no credit!
