// Stand-in for the Nokia UI API's DirectUtils, which no registry serves: only what the game calls.
// It draws through MIDP 2.0's Graphics.drawRegion.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {

    public static DirectGraphics getDirectGraphics(final Graphics graphics) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform(manipulation), x, y, anchor);
            }
        };
    }

    // Nokia turns counter-clockwise, Sprite's TRANS_ROT constants turn clockwise.
    private static int transform(int manipulation) {
        switch (manipulation) {
            case DirectGraphics.FLIP_HORIZONTAL:
                return Sprite.TRANS_MIRROR;
            case 90:
                return Sprite.TRANS_ROT270;
            // Other manipulations (180, 270, vertical flip, flip plus turn) draw unturned here;
            // Nokia applies them.
            default:
                return Sprite.TRANS_NONE;
        }
    }
}
