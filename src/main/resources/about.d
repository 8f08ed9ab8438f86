UNNAMED
Version 1.0
 
A side-scrolling action
game for MIDP 2.0 phones.
 
Hold the border against
waves of raiders across
six battlefields.
 
The art, maps and texts
of this build are simple
placeholders.
 
Right soft key: back
