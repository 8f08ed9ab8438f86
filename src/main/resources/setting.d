SETTINGS
Sound
Reset
On
Off
