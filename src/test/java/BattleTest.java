/*
 * Tests the game in a headless MicroEmulator. The class-wide setup starts the MIDlet as a phone
 * would; each test then makes its own game, so frames come only from frame(), which paints the
 * canvas onto an off-screen image. Tests set positions, moves, timers and health directly, then
 * read positions, flags or screen pixels after a set number of frames.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class BattleTest {

    private static BATTLE_ON_THE_RIVER_KWAI_N40 started;
    private BATTLE_ON_THE_RIVER_KWAI_N40 game;
    private SoldierSprite enemy;

    /** The emulator starts the game as the phone does. */
    @BeforeClass
    public static void device() {
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "BATTLE_ON_THE_RIVER_KWAI_N40"});
        started = (BATTLE_ON_THE_RIVER_KWAI_N40) org.microemu.MIDletBridge.getCurrentMIDlet();
    }

    /** A game of the test's own, its loop stopped so that each test drives the frames. */
    @Before
    public void start() throws InterruptedException {
        game = new BATTLE_ON_THE_RIVER_KWAI_N40();
        game.startApp();
        game.pauseApp();
        // pauseApp only clears loop; 100 ms outlasts one 50 ms wait plus a paint, so the thread
        // has quit before the test paints.
        Thread.sleep(100);
        enemy = game.enemies[0];
        for (int i = 0; i < game.enemies.length; i++) {
            // High timers keep any enemy from shooting or pausing within the few frames most tests
            // draw; tests that need either lower them (reloadTimer 6, waitTimer 1).
            game.enemies[i].reloadTimer = 100;
            game.enemies[i].waitTimer = 30;
        }
    }

    private Image frame() {
        // 176 by 176 covers the 128-pixel field and the allies at y 136; paint is called directly,
        // so each call is one frame of updates.
        Image screen = Image.createImage(176, 176);
        game.canvas.paint(screen.getGraphics());
        return screen;
    }

    private static int pixel(Image screen, int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    private static boolean holds(byte[] moves, byte move) {
        for (int i = 0; i < moves.length; i++) {
            if (moves[i] == move) {
                return true;
            }
        }
        return false;
    }

    private void place(SoldierSprite soldier, int x, int y, int action) {
        soldier.posX = x;
        soldier.posY = y;
        soldier.action = (byte) action;
    }

    @Test
    public void startShowsTheCanvasAndEachFrameDrawsEverySoldierOnce() throws InterruptedException {
        game = started;
        Thread.sleep(100);
        assertSame(game.canvas, Display.getDisplay(game).getCurrent());
        assertEquals(3, game.allies.length);
        SoldierSprite ally = game.allies[2];
        int before = ally.tick;
        Thread.sleep(300);
        game.pauseApp();
        // With the emulator's loop stopped, frame() is the only painter, so each tick must move by
        // exactly one, wrapping at 127.
        Thread.sleep(100);
        assertTrue("the frame loop ran", ally.tick != before);
        int enemyTick = game.enemies[2].tick;
        int allyTick = ally.tick;
        frame();
        assertEquals((enemyTick + 1) % 127, game.enemies[2].tick);
        assertEquals((allyTick + 1) % 127, ally.tick);
    }

    @Test
    public void enemyStepsByItsActionAndTheTileUnderItPicksTheNextMove() {
        // Down 2 to y 102 puts it in row 12, column 8, a river cell (4), so its next move must
        // come from tile4Actions.
        place(enemy, 64, 100, 0);
        frame();
        assertEquals(102, enemy.posY);
        assertTrue(holds(game.tile4Actions, enemy.action));
    }

    @Test
    public void enemyGoesProneAfterTwoStepsOnGrassAndStandsOnOpenGround() {
        // y 52 is row 6, grass: still upright after the first step, prone after the second; y 20
        // is row 2, open ground, where one frame stands it up.
        place(enemy, 64, 52, 0);
        frame();
        assertFalse(enemy.prone);
        frame();
        assertTrue(enemy.prone);
        place(enemy, 64, 20, 0);
        frame();
        assertFalse(enemy.prone);
    }

    @Test
    public void stepOutOfTheFieldIsUndoneAndTheBounceLeadsBackIn() {
        place(enemy, 64, 120, 0);
        frame();
        assertEquals(122, enemy.posY);
        frame();
        assertEquals(120, enemy.posY);
        assertTrue(holds(game.bounceDownActions, enemy.action));
        frame();
        assertTrue(enemy.posY < 120);
    }

    @Test
    public void enemyPausesInPlaceThenWalksOn() {
        place(enemy, 64, 20, 0);
        enemy.waitTimer = 1;
        frame();
        frame();
        assertTrue(enemy.paused);
        int x = enemy.posX, y = enemy.posY, frames = 0;
        while (enemy.paused && frames++ < 60) {
            assertEquals(x, enemy.posX);
            assertEquals(y, enemy.posY);
            frame();
        }
        // The pause runs 10 to 15 counts of three frames, 30 to 45 frames, less up to 3 for where
        // the count starts: 27 to 45.
        assertTrue(frames >= 10 * 3 - 3 && frames <= 15 * 3);
        assertTrue(enemy.posX != x || enemy.posY != y);
        assertTrue(enemy.waitTimer >= 25 && enemy.waitTimer <= 35);
    }

    @Test
    public void enemyFiresAtAnAllyWithTheIconFlashingAboveIt() {
        // reloadTimer 6 makes it shoot on this very frame: a firing icon shows above its head and
        // the allies' 3 × 50 health loses 1.
        place(enemy, 64, 80, 1);
        enemy.reloadTimer = 6;
        Image screen = frame();
        int icon = pixel(screen, enemy.posX + 1, enemy.posY - 26);
        assertTrue(icon == 0xffe000 || icon == 0xff8000);
        int health = game.allies[0].health + game.allies[1].health + game.allies[2].health;
        assertEquals(3 * 50 - 1, health);
    }

    @Test
    public void onceAllAlliesAreDownThePlayerLosesHealthEveryThirdTickDownToZero() {
        for (int i = 0; i < 3; i++) {
            game.allies[i].health = 0;
        }
        enemy.reloadTimer = 6;
        frame();
        assertTrue(game.alliesDefeated);
        int health = game.playerHealth;
        frame();
        frame();
        frame();
        assertEquals(health - 1, game.playerHealth);
        game.playerHealth = 1;
        // Nine frames would cost 3 at one per three frames, but health stops at 0.
        for (int i = 0; i < 9; i++) {
            frame();
        }
        assertEquals(0, game.playerHealth);
    }

    @Test
    public void allyFacesTheEnemyAndIsMirroredWhenItIsToTheRight() {
        // Red over blue with a green left column, so pixels show whether the side image was
        // mirrored.
        Image side = Image.createImage(8, 20);
        Graphics graphics = side.getGraphics();
        graphics.setColor(0xff0000);
        graphics.fillRect(0, 0, 8, 10);
        graphics.setColor(0x0000ff);
        graphics.fillRect(0, 10, 8, 10);
        graphics.setColor(0x00ff00);
        graphics.fillRect(0, 0, 1, 20);
        game.alliedSideImage = side;
        SoldierSprite ally = game.allies[1];
        SoldierSprite faced = game.enemies[1];
        place(faced, ally.posX, 60, 0);
        assertEquals(0x4060d0, pixel(frame(), ally.posX - 5, ally.posY + 2));
        place(faced, ally.posX - 30, 60, 0);
        Image screen = frame();
        assertEquals(0xff0000, pixel(screen, ally.posX, ally.posY + 2));
        // Enemy to the left: the side image is drawn as is, its green left column at posX-4.
        assertEquals(0x00ff00, pixel(screen, ally.posX - 4, ally.posY + 2));
        place(faced, ally.posX + 30, 60, 0);
        screen = frame();
        assertEquals(0xff0000, pixel(screen, ally.posX, ally.posY + 2));
        // Enemy to the right: mirrored, so the green column moves to the right edge and posX-5 is
        // bare background.
        assertNotEquals(0x00ff00, pixel(screen, ally.posX - 4, ally.posY + 2));
        assertEquals(0, pixel(screen, ally.posX - 5, ally.posY + 2));
    }

    @Test
    public void allyAtZeroHealthDiesAndKeepsItsLastDeathFrameTurned() {
        SoldierSprite ally = game.allies[1];
        ally.health = 0;
        for (int i = 0; i < 20; i++) {
            frame();
        }
        assertFalse(ally.alive);
        assertEquals(8, ally.deathFrame);
        assertEquals(0xa03030, pixel(frame(), ally.posX - 8, ally.posY - 7));
    }

    @Test
    public void fireKillsTheEnemyUnderTheAimAndItsDeathFramesRun() {
        BattleCanvas canvas = game.canvas;
        place(game.enemies[1], 110, 110, 0);
        place(game.enemies[2], 20, 110, 0);
        // The others stand far off so only enemy 0 can be hit. It is 10 pixels left of the aim, a
        // miss; two LEFT presses bring the aim to 2 pixels right of its centre, a hit.
        place(enemy, canvas.aimX - 10, canvas.aimY + 5, 0);
        canvas.keyPressed(canvas.getKeyCode(BattleCanvas.FIRE));
        assertTrue(enemy.alive);
        canvas.keyPressed(canvas.getKeyCode(BattleCanvas.LEFT));
        canvas.keyPressed(canvas.getKeyCode(BattleCanvas.LEFT));
        canvas.keyPressed(canvas.getKeyCode(BattleCanvas.FIRE));
        assertFalse(enemy.alive);
        for (int i = 0; i < 20; i++) {
            frame();
        }
        assertEquals(8, enemy.deathFrame);
        assertTrue(game.enemies[1].alive && game.enemies[2].alive);
    }
}
