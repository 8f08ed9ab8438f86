Settings
Sound
On
Off
