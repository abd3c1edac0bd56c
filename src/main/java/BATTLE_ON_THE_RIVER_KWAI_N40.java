/*
 * Starts the game and holds the state every frame reads: the terrain grid, the move tables, the
 * loaded art, both squads and the player's health. Setup runs on the first startApp in a fixed
 * order: art, then soldiers built with this MIDlet, then the canvas. Later starts only show the
 * canvas and restart its loop. pauseApp and destroyApp stop that loop, and the canvas reads these
 * package fields directly.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: it holds the field, the move tables and the art that SoldierSprite
 * reads, and hands the frames to BattleCanvas.
 */
public class BATTLE_ON_THE_RIVER_KWAI_N40 extends MIDlet {

    /**
     * One byte per 8x8 cell of the 128x128 field, indexed [tileRow(y)][tileColumn(x)]: 0 open
     * ground, 1 grass, 2 the grass's upper edge, 3 the river bank, 4 the river, 5 the bridge.
     */
    byte[][] tileMap = {
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2},
        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
        {3, 3, 3, 3, 3, 3, 3, 5, 3, 3, 3, 3, 3, 3, 3, 3},
        {4, 4, 4, 4, 4, 4, 4, 5, 4, 4, 4, 4, 4, 4, 4, 4},
        {4, 4, 4, 4, 4, 4, 4, 5, 4, 4, 4, 4, 4, 4, 4, 4},
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
    };

    // Moves: 0 down, 1 left, 2 right, 3 down-left, 4 down-right, 5 up, 6 up-left, 7 up-right.
    byte[] tile2FromTile0Actions = {0, 3, 4};
    byte[] tile2FromTile1Actions = {5, 6, 7};
    byte[] tile4Actions = {5, 6, 7};
    byte[] tile5Actions = {0, 5};
    /**
     * Each bounce table is named for the move that was blocked and lists only moves with no part
     * in that direction; after a blocked down-left step (3), for example, it offers right, up and
     * up-right (2, 5, 7).
     */
    byte[] bounceDownActions = {5, 6, 7};
    byte[] bounceLeftActions = {2, 4, 7};
    byte[] bounceRightActions = {1, 3, 6};
    byte[] bounceDownLeftActions = {2, 5, 7};
    byte[] bounceDownRightActions = {1, 5, 6};
    byte[] bounceUpActions = {0, 3, 4};
    byte[] bounceUpLeftActions = {0, 2, 4};
    byte[] bounceUpRightActions = {0, 1, 3};

    /**
     * Loaded once by startApp from /soldier0.png to /soldier27.png, 4 death and 9 prone-death
     * images, so any frame index must stay below those counts.
     */
    Image[] soldierFrames;
    Image[] deathFrames;
    Image[] proneDeathFrames;
    Image alliedFrontImage;
    Image alliedSideImage;
    private Image firingImage;
    private Image firingImageAlt;

    /**
     * Three of each; paint pairs ally i with enemy i, so enemies must never be shorter than
     * allies.
     */
    SoldierSprite[] enemies;
    SoldierSprite[] allies;
    boolean alliesDefeated;
    int playerHealth = 100;
    BattleCanvas canvas;
    private final Random random = new Random();

    /**
     * Integer division maps a pixel to its 8-pixel cell: y 100 gives row 12, the river. Java
     * truncates toward zero, so -1 to -7 also give 0, and 128 and over give 16, past the last
     * index 15.
     */
    static int tileRow(int y) {
        return y / 8;
    }

    static int tileColumn(int x) {
        return x / 8;
    }

    static Image firingIcon(BATTLE_ON_THE_RIVER_KWAI_N40 game) {
        return game.firingImage;
    }

    static Image firingIconAlt(BATTLE_ON_THE_RIVER_KWAI_N40 game) {
        return game.firingImageAlt;
    }

    int randomInt(int n) {
        return random.nextInt(n);
    }

    /**
     * Inclusive at both ends: (25, 35) calls nextInt(11) and returns 25 to 35. Equal bounds always
     * return low; high below low passes a bound of zero or less, and nextInt throws
     * IllegalArgumentException.
     */
    int randomBetween(int low, int high) {
        return low + random.nextInt(high - low + 1);
    }

    private static Image[] loadFrames(String name, int count) throws IOException {
        Image[] frames = new Image[count];
        for (int i = 0; i < count; i++) {
            frames[i] = Image.createImage(name + i + ".png");
        }
        return frames;
    }

    protected void startApp() {
        // canvas is set last, so a start after pauseApp skips reloading and keeps the soldiers
        // where they were.
        if (canvas == null) {
            try {
                soldierFrames = loadFrames("/soldier", 28);
                deathFrames = loadFrames("/death", 4);
                proneDeathFrames = loadFrames("/proneDeath", 9);
                alliedFrontImage = Image.createImage("/alliedFront.png");
                alliedSideImage = Image.createImage("/alliedSide.png");
                firingImage = Image.createImage("/firing.png");
                firingImageAlt = Image.createImage("/firingAlt.png");
            } catch (IOException e) {
                throw new RuntimeException(e.toString());
            }
            enemies = new SoldierSprite[] {new SoldierSprite(this, 24, 24, 10),
                new SoldierSprite(this, 64, 16, 12), new SoldierSprite(this, 104, 32, 14)};
            allies = new SoldierSprite[] {new SoldierSprite(this, 32, 136),
                new SoldierSprite(this, 64, 136), new SoldierSprite(this, 96, 136)};
            canvas = new BattleCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
        canvas.start();
    }

    protected void pauseApp() {
        canvas.stop();
    }

    protected void destroyApp(boolean unconditional) {
        if (canvas != null) {
            canvas.stop();
        }
    }
}
