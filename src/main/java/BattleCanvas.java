/*
 * Draws the game and takes the player's input. A worker thread repaints every 50 ms for as long as
 * the loop field names it; start and stop only set that field. Key presses change only the aim or
 * the enemies' alive flags, which the next paint shows.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's screen. Its frame loop paints once per frame, and each paint calls render on every
 * enemy and drawAlliedFor on every ally, ally i facing enemy i. The arrow keys move the player's
 * aim and FIRE kills the living enemies whose drawn body is under it.
 */
final class BattleCanvas extends Canvas implements Runnable {

    private final BATTLE_ON_THE_RIVER_KWAI_N40 game;
    private volatile Thread loop;
    int aimX = 64;
    int aimY = 64;

    BattleCanvas(BATTLE_ON_THE_RIVER_KWAI_N40 midlet) {
        game = midlet;
    }

    void start() {
        if (loop == null) {
            loop = new Thread(this);
            loop.start();
        }
    }

    /**
     * The running thread sees this at its next check and exits after its current frame; if start
     * follows at once, the new thread runs and the old one still quits because loop no longer
     * names it.
     */
    void stop() {
        loop = null;
    }

    public void run() {
        Thread current = Thread.currentThread();
        while (loop == current) {
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected void paint(Graphics graphics) {
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        for (int i = 0; i < game.enemies.length; i++) {
            game.enemies[i].render(graphics);
        }
        for (int i = 0; i < game.allies.length; i++) {
            // Ally i is aimed by enemy i's x, so this reads enemies by the allies' length.
            SoldierSprite.drawAlliedFor(game.allies[i], graphics, game.enemies[i].posX);
        }
        graphics.drawLine(aimX - 3, aimY, aimX + 3, aimY);
        graphics.drawLine(aimX, aimY - 3, aimX, aimY + 3);
        graphics.drawString(String.valueOf(game.playerHealth), getWidth() - 2, getHeight() - 2, Graphics.RIGHT | Graphics.BOTTOM);
    }

    protected void keyPressed(int keyCode) {
        switch (getGameAction(keyCode)) {
            case UP:
                aimY -= 4;
                break;
            case DOWN:
                aimY += 4;
                break;
            case LEFT:
                aimX -= 4;
                break;
            case RIGHT:
                aimX += 4;
                break;
            case FIRE:
                for (int i = 0; i < game.enemies.length; i++) {
                    SoldierSprite enemy = game.enemies[i];
                    Image body = game.soldierFrames[enemy.frameBase];
                    // The hit box is the current body image, centred on posX with its bottom at
                    // posY: for a 10-pixel-wide image aimX must be posX-5 to posX+4. Every enemy
                    // under the aim is hit, not just the first.
                    int left = enemy.posX - body.getWidth() / 2;
                    if (aimX >= left && aimX < left + body.getWidth() && aimY >= enemy.posY - body.getHeight() && aimY < enemy.posY) {
                        enemy.alive = false;
                    }
                }
                break;
        }
    }
}
