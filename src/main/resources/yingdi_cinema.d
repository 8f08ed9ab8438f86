touxiang_han.png
Welcome to the camp,       captain. Rest here between battles.
touxiang_shangren.png
Gold buys steel! Come and  see my wares any time.
touxiang_han.png
When you are ready, walk   east out of the camp to    choose a battlefield.
