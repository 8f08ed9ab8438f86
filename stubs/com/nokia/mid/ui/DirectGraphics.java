/*
 * Stand-in for the Nokia UI API's DirectGraphics (not served by any registry):
 * drawImage with a flip/rotation manipulation, drawn through MIDP 2.0 drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {

    private Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /**
     * manipulation: FLIP_HORIZONTAL 8192, FLIP_VERTICAL 16384, plus a counter-clockwise
     * rotation of 90, 180 or 270 degrees, applied before the flip.
     */
    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        boolean mirror = (manipulation & 8192) != 0;
        int rotation = manipulation & 511;
        if ((manipulation & 16384) != 0) {
            // a vertical flip is a horizontal flip turned half around
            mirror = !mirror;
            rotation = (rotation + 180) % 360;
        }
        int transform;
        if (mirror) {
            transform = rotation == 90 ? Sprite.TRANS_MIRROR_ROT90 : rotation == 180 ? Sprite.TRANS_MIRROR_ROT180
                    : rotation == 270 ? Sprite.TRANS_MIRROR_ROT270 : Sprite.TRANS_MIRROR;
        } else {
            transform = rotation == 90 ? Sprite.TRANS_ROT270 : rotation == 180 ? Sprite.TRANS_ROT180
                    : rotation == 270 ? Sprite.TRANS_ROT90 : Sprite.TRANS_NONE;
        }
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y,
                anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }
}
