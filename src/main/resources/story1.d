Night falls on the west  gate. Scouts report      torches on the hills:    General Wu and his       raiders are coming.
You are Li Feng, captain of the gate guard. Sound the alarm, draw your     blade and stand your     ground!
Skip
