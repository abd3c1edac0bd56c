import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's screen. Its frame loop paints once per frame, and each paint calls render on every
 * enemy and drawAlliedFor on every ally, ally i facing enemy i.
 */
final class BattleCanvas extends Canvas implements Runnable {

    private final BATTLE_ON_THE_RIVER_KWAI_N40 game;
    private volatile Thread loop;

    BattleCanvas(BATTLE_ON_THE_RIVER_KWAI_N40 midlet) {
        game = midlet;
    }

    void start() {
        if (loop == null) {
            loop = new Thread(this);
            loop.start();
        }
    }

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
            SoldierSprite.drawAlliedFor(game.allies[i], graphics, game.enemies[i].posX);
        }
        graphics.drawString(String.valueOf(game.playerHealth), getWidth() - 2, getHeight() - 2, Graphics.RIGHT | Graphics.BOTTOM);
    }
}
