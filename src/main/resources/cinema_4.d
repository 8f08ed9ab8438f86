touxiang_boss.png
Hah... not bad, boy. But   this is far from over. We  will meet again!
