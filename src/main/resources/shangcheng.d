Buy 10000 gold
Unlock all stages
OK
Back
