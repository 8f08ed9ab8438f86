Enable sound?
Music and effects
Yes
No
