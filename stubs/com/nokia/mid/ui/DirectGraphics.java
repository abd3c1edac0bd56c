// Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only what the game
// calls. DirectUtils.getDirectGraphics hands out the working one.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Nokia's real interface declares many more members.
 */
public interface DirectGraphics {

    int FLIP_HORIZONTAL = 0x2000;

    /** manipulation is FLIP_HORIZONTAL or a counter-clockwise turn in degrees (90). */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
