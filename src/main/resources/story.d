In the last years of the old empire, raider armiesswept out of the west.   Town after town burned   and the roads filled withpeople fleeing east.
At the west gate of the  border city a young      captain and a handful of soldiers swore to hold   the line. This is their  story.
Skip
