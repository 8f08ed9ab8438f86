You fell! Use a revive pill?
Yes
No
