/*
 * Drives and draws one soldier per instance. An instance is either an enemy that wanders the tile
 * map and fires, or an ally that only turns toward the enemy and falls when its health runs out.
 * For an enemy, render is called once per frame. It advances the instance's tick, counts down the
 * reload and wait timers, and switches between walking and pausing. It steers by the tile under
 * the soldier or by bounce tables when it leaves the 8..120 box, and plays a death sequence once
 * alive is false. While reloadTimer is below 7 it drains the allies through the shared game
 * object, then the player once every ally is at zero. Allies are drawn through drawAlliedFor,
 * which forwards to drawAllied, and every image, table and random number comes from the game
 * object.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SoldierSprite {

    /**
     * Direction 0-7 read by the move switch in render: 0 down, 1 left, 2 right, 3 down-left, 4
     * down-right, 5 up, 6 up-left, 7 up-right; straight steps move 2 px and diagonal steps 1 px on
     * each axis.
     */
    byte action;
    /**
     * Direction of the last step taken inside the box; it picks the bounce table when that step
     * leaves the box.
     */
    byte lastAction;
    /**
     * Position before the last step, restored when the step leaves the box and used to look up the
     * tile the soldier came from.
     */
    int prevY;
    int prevX;
    /**
     * Index into soldierFrames of the first of a pair of walk frames; frameBase and frameBase + 1
     * alternate.
     */
    int frameBase;
    /**
     * Pixels subtracted from posY before the tile row lookup: 6 for downward moves, 3 sideways and
     * 4 upward.
     */
    int rowOffset;
    /**
     * Set only when both the new and the previous tile are type 1 and cleared on type 0; it
     * selects prone frames and the prone death sequence.
     */
    boolean prone;
    /**
     * Per-instance frame counter cycling 0..126; the modulo tests on it pace the timers and the
     * animations.
     */
    byte tick;
    int posX;
    int posY;
    boolean alive;
    boolean choosing;
    byte pick;
    /**
     * Starts at the bullets argument and drops by one on tick multiples of 13 while positive;
     * firing runs while it is below 7.
     */
    int reloadTimer;
    /**
     * Render calls of walking left before the next pause.
     */
    int waitTimer;
    boolean paused;
    /**
     * Rises every third tick while paused, and the pause ends when it reaches pauseLimit, so a
     * pause lasts about three times pauseLimit frames.
     */
    int pauseCounter;
    int pauseLimit;
    /**
     * Red and green both start at 50 and drop by 3 together on even ticks while firing, 50, 47,
     * ..., 26, 23, and stop at 23 since both are then below 25.
     */
    int healthBarRed;
    int healthBarGreen;
    /**
     * Ally hit points, set to 50 by the ally constructor; enemy fire lowers it by one per hit and
     * never below 0.
     */
    public int health;
    /**
     * Cycles 0..20 to alternate the two firing icons.
     */
    private int animCounter;
    private final BATTLE_ON_THE_RIVER_KWAI_N40 game;
    /**
     * Death step, raised on even ticks up to 8; from 7 on the enemy death sequence is over.
     */
    byte deathFrame;
    /**
     * Requests a flipped walk frame for one render only; it is cleared after drawing, so every
     * step that needs it sets it again.
     */
    boolean mirrored;

    /**
     * Enemy constructor: bullets seeds reloadTimer, so a larger value delays firing longer, and
     * the first pause follows a walk of randomBetween(25, 35) frames starting in direction 0.
     */
    public SoldierSprite(BATTLE_ON_THE_RIVER_KWAI_N40 midlet, int x, int y, int bullets) {
        action = 0;
        frameBase = 0;
        rowOffset = 6;
        prone = false;
        alive = true;
        choosing = false;
        mirrored = false;
        paused = false;
        pauseCounter = 0;
        game = midlet;
        posX = x;
        posY = y;
        prevX = posX;
        prevY = posY;
        reloadTimer = bullets;

        waitTimer = game.randomBetween(25, 35);
        healthBarRed = 50;
        healthBarGreen = 50;
        pauseCounter = 0;
        action = 0;
        prone = false;
        alive = true;
        choosing = false;
        mirrored = false;
        paused = false;
    }

    /**
     * Ally constructor: sets only what drawAllied reads, namely position and health, leaving every
     * timer at 0.
     */
    public SoldierSprite(BATTLE_ON_THE_RIVER_KWAI_N40 midlet, int startX, int startY) {
        action = 0;
        frameBase = 0;
        rowOffset = 6;
        prone = false;
        alive = true;
        choosing = false;
        mirrored = false;
        paused = false;
        pauseCounter = 0;
        game = midlet;
        health = 50;
        posX = startX;
        posY = startY;
    }

    /**
     * Both coordinates must lie in 8..120 inclusive; (8, 120) is inside, (7, 60) is not.
     */
    private static boolean inBounds(int x, int y) {
        if (y < 8 || y > 120 || x < 8 || x > 120) {
            return false;
        }
        return true;
    }

    /**
     * Runs one enemy frame in a fixed order: pause, then move or bounce or die, then walk frame,
     * idle overlay and firing. The font set at the end leaves the Graphics ready for the caller's
     * text.
     */
    public final void render(Graphics graphics) {
        // DirectGraphics is needed only for the flipped walk frames.
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        if(++tick >= 127) {
            tick = 0;
        }
        // Ticks 0, 13, ..., 117 qualify, so the count drops 10 times per 127-frame cycle.
        if(tick % 13 == 0 && reloadTimer > 0) {
            reloadTimer--;
        }

        //pause code
        if(!paused && waitTimer > 0 && reloadTimer > 0) {
            waitTimer--;
        } else if(waitTimer == 0 && !paused && alive && reloadTimer > 0) {
            paused = true;
            pauseLimit = game.randomBetween(10, 15);
        } else if (paused && alive && reloadTimer > 0) {
            if(tick % 3 == 0) {
                pauseCounter++;
            }
            // Ending a pause draws any of the eight directions and a new walk length; the idle
            // frame below is still drawn, and the move code runs in the same call.
            if(pauseCounter >= pauseLimit) {
                paused = false;
                action = (byte)game.randomInt(8);
                pauseCounter = 0;
                waitTimer = game.randomBetween(25, 35);
            }

            // A standing pause shows frame 24; a prone pause alternates frames 26 and 27.
            if(!prone) {
                graphics.drawImage(game.soldierFrames[24], posX, posY, Graphics.HCENTER | Graphics.BOTTOM);
            } else if(tick % 3 == 0) {
                graphics.drawImage(game.soldierFrames[26], posX, posY, Graphics.HCENTER | Graphics.BOTTOM);
            } else {
                graphics.drawImage(game.soldierFrames[27], posX, posY, Graphics.HCENTER | Graphics.BOTTOM);
            }
        }

        //action code
        if(alive && inBounds(posX, posY) && !paused) {
            // Position and direction are saved before the step so a step that leaves the box can
            // be undone on the next frame.
            prevX = posX;
            prevY = posY;
            lastAction = action;
            switch(action) {
                case 0:
                    posY += 2;
                    if(!prone) {
                        frameBase = 0;
                    } else {
                        frameBase = 10;
                    }
                    rowOffset = 6;
                    break;

                case 1:
                    posX -= 2;
                    if(!prone) {
                        frameBase = 2;
                    } else {
                        frameBase = 12;
                    }
                    rowOffset = 3;
                    break;

                case 2:
                    // A standing right step reuses the left frames flipped, while the prone right
                    // step has its own frames at 14.
                    posX += 2;
                    if(!prone) {
                        frameBase = 2;
                        mirrored = true;
                    } else {
                        frameBase = 14;
                    }
                    rowOffset = 3;
                    break;

                case 3:
                    posY++;
                    posX--;
                    if(!prone) {
                        frameBase = 4;
                    } else {
                        frameBase = 16;
                    }
                    rowOffset = 6;
                    break;

                case 4:
                    posY++;
                    posX++;
                    if(!prone) {
                        frameBase = 4;
                        mirrored = true;
                    } else {
                        frameBase = 18;
                    }
                    rowOffset = 6;
                    break;

                case 5:
                    posY -= 2;
                    if(!prone) {
                        frameBase = 6;
                    } else {
                        frameBase = 20;
                    }
                    rowOffset = 4;
                    break;

                case 6:
                    posY--;
                    posX--;
                    if(!prone) {
                        frameBase = 8;
                    } else {
                        frameBase = 22;
                    }
                    rowOffset = 4;
                    break;

                case 7:
                    // Mirrored in both postures; prone up-right shares frame 22 with up-left.
                    posY--;
                    posX++;
                    if(!prone) {
                        frameBase = 8;
                    } else {
                        frameBase = 22;
                    }
                    mirrored = true;
                    rowOffset = 4;
                    break;

            }
            // the tile under the new position decides the next move
            switch(game.tileMap[BATTLE_ON_THE_RIVER_KWAI_N40.tileRow(posY - rowOffset)][BATTLE_ON_THE_RIVER_KWAI_N40.tileColumn(posX)]) {
                case 0:
                    prone = false;
                    break;

                case 1:
                    if(game.tileMap[BATTLE_ON_THE_RIVER_KWAI_N40.tileRow(prevY - rowOffset)][BATTLE_ON_THE_RIVER_KWAI_N40.tileColumn(prevX)] == 1) {
                        prone = true;
                    }
                    break;

                case 2:
                    if(game.tileMap[BATTLE_ON_THE_RIVER_KWAI_N40.tileRow(prevY - rowOffset)][BATTLE_ON_THE_RIVER_KWAI_N40.tileColumn(prevX)] == 0 && !choosing) {
                        pick = (byte)game.randomInt(game.tile2FromTile0Actions.length);
                        action = game.tile2FromTile0Actions[pick];
                        choosing = true;
                    } else
                    if(game.tileMap[BATTLE_ON_THE_RIVER_KWAI_N40.tileRow(prevY - rowOffset)][BATTLE_ON_THE_RIVER_KWAI_N40.tileColumn(prevX)] == 1 && !choosing) {
                        pick = (byte)game.randomInt(game.tile2FromTile1Actions.length);
                        action = game.tile2FromTile1Actions[pick];
                        choosing = true;
                    }
                    choosing = false;
                    break;

                case 3:
                    if(game.tileMap[BATTLE_ON_THE_RIVER_KWAI_N40.tileRow(prevY - rowOffset)][BATTLE_ON_THE_RIVER_KWAI_N40.tileColumn(prevX)] == 1 && !choosing) {
                        // The new direction is 1 plus randomInt(2); results 1 and 2 mean left and
                        // right.
                        action = (byte)game.randomInt(2);
                        action++;
                        choosing = true;
                    }
                    choosing = false;
                    break;

                case 4:
                    pick = (byte)game.randomInt(game.tile4Actions.length);
                    action = game.tile4Actions[pick];
                    break;

                case 5:
                    pick = (byte)game.randomInt(game.tile5Actions.length);
                    action = game.tile5Actions[pick];
                    break;
            }
        } else if(alive && !inBounds(posX, posY) && !paused) {
            posX = prevX;
            posY = prevY;
            switch(lastAction) {
                case 0:
                    pick = (byte)game.randomInt(game.bounceDownActions.length);
                    action = game.bounceDownActions[pick];
                    break;

                case 1:
                    pick = (byte)game.randomInt(game.bounceLeftActions.length);
                    action = game.bounceLeftActions[pick];
                    break;

                case 2:
                    pick = (byte)game.randomInt(game.bounceRightActions.length);
                    action = game.bounceRightActions[pick];
                    break;

                case 3:
                    pick = (byte)game.randomInt(game.bounceDownLeftActions.length);
                    action = game.bounceDownLeftActions[pick];
                    break;

                case 4:
                    pick = (byte)game.randomInt(game.bounceDownRightActions.length);
                    action = game.bounceDownRightActions[pick];
                    break;

                case 5:
                    pick = (byte)game.randomInt(game.bounceUpActions.length);
                    action = game.bounceUpActions[pick];
                    break;

                case 6:
                    pick = (byte)game.randomInt(game.bounceUpLeftActions.length);
                    action = game.bounceUpLeftActions[pick];
                    break;

                case 7:
                    pick = (byte)game.randomInt(game.bounceUpRightActions.length);
                    action = game.bounceUpRightActions[pick];
                    break;
            }
        } else if(!alive && !prone) {
            // Steps 1-3 show deathFrames 0, 1 and 2, and steps 4-6 hold frame 2; from step 7
            // nothing is drawn and the value stays at 8.
            if(tick % 2 == 0 && deathFrame < 8) {
                deathFrame++;
            }
            if(deathFrame < 7) {
                if(deathFrame == 1) {
                    graphics.drawImage(game.deathFrames[deathFrame - 1], posX, posY, Graphics.HCENTER | Graphics.BOTTOM);
                } else if(deathFrame == 2) {
                    graphics.drawImage(game.deathFrames[deathFrame - 1], posX, posY, Graphics.HCENTER | Graphics.BOTTOM);
                } else if(deathFrame == 3) {
                    graphics.drawImage(game.deathFrames[deathFrame - 1], posX, posY, Graphics.HCENTER | Graphics.BOTTOM);
                } else if(deathFrame > 3) {
                    graphics.drawImage(game.deathFrames[2], posX, posY, Graphics.HCENTER | Graphics.BOTTOM);
                }
            }
            if(deathFrame >= 7)
            {
                deathFrame = 8;
            }
        } else if(!alive && prone) {
            // Steps 1-3 overlay proneDeathFrames 6-8 on deathFrames 0-2, and step 4 shows
            // deathFrames[3]. Steps 5 and 6 slide the body 3 px left per call while posX is
            // positive, and from step 7 nothing is drawn.
            if(tick % 2 == 0 && deathFrame < 8) {
                deathFrame++;
            }
            if(deathFrame == 1) {
                graphics.drawImage(game.deathFrames[deathFrame - 1], posX, posY, Graphics.HCENTER | Graphics.BOTTOM);
                graphics.drawImage(game.proneDeathFrames[deathFrame + 5], posX, posY, Graphics.HCENTER | Graphics.BOTTOM);
            } else
            if(deathFrame == 2) {
                graphics.drawImage(game.deathFrames[deathFrame - 1], posX, posY, Graphics.HCENTER | Graphics.BOTTOM);
                graphics.drawImage(game.proneDeathFrames[deathFrame + 5], posX, posY, Graphics.HCENTER | Graphics.BOTTOM);
            } else
            if(deathFrame == 3) {
                graphics.drawImage(game.deathFrames[deathFrame - 1], posX, posY, Graphics.HCENTER | Graphics.BOTTOM);
                graphics.drawImage(game.proneDeathFrames[deathFrame + 5], posX, posY, Graphics.HCENTER | Graphics.BOTTOM);
            } else
            if(deathFrame == 4) {
                graphics.drawImage(game.deathFrames[deathFrame - 1], posX, posY, Graphics.HCENTER | Graphics.BOTTOM);
            } else
            if(deathFrame > 4 && deathFrame < 7 && posX > 0) {
                posX -= 3;
                graphics.drawImage(game.deathFrames[3], posX, posY, Graphics.HCENTER | Graphics.BOTTOM);
            }
            if(deathFrame >= 7)
            {
                deathFrame = 8;
            }
        }

        //animated movement code
        if(!paused && alive) {
            // Tick multiples of 3 show frameBase and other ticks show frameBase + 1, so the second
            // frame appears two calls in three.
            if(!mirrored) {
                if(tick % 3 == 0) {
                    graphics.drawImage(game.soldierFrames[frameBase], posX, posY, Graphics.HCENTER | Graphics.BOTTOM);
                } else {
                    graphics.drawImage(game.soldierFrames[frameBase + 1], posX, posY, Graphics.HCENTER | Graphics.BOTTOM);
                }
            } else if(tick % 3 == 0) {
                // Left-facing frames are reused for right-facing moves.
                directGraphics.drawImage(game.soldierFrames[frameBase], posX, posY, Graphics.HCENTER | Graphics.BOTTOM, DirectGraphics.FLIP_HORIZONTAL);
            } else {
                directGraphics.drawImage(game.soldierFrames[frameBase + 1], posX, posY, Graphics.HCENTER | Graphics.BOTTOM, DirectGraphics.FLIP_HORIZONTAL);
            }
            mirrored = false;
        }
        // With the reload count spent, the idle frame is drawn over the walk frame whenever the
        // soldier is inside the box.
        if(reloadTimer == 0 && alive && inBounds(posX, posY)) {
            if(!prone) {
                graphics.drawImage(game.soldierFrames[24], posX, posY, Graphics.HCENTER | Graphics.BOTTOM);
            } else if(tick % 3 == 0) {
                graphics.drawImage(game.soldierFrames[26], posX, posY, Graphics.HCENTER | Graphics.BOTTOM);
            } else {
                graphics.drawImage(game.soldierFrames[27], posX, posY, Graphics.HCENTER | Graphics.BOTTOM);
            }
        }

        //firing code
        if(reloadTimer < 7 && alive) {
            graphics.setColor(0xff0000);
            if(tick % 2 == 0 && (healthBarRed >= 25 || healthBarGreen >= 25)) {
                healthBarRed -= 3;
                healthBarGreen -= 3;
            }
            graphics.setColor(0x00ff00);
            // animCounter values 0-10 show the alternate icon and 11-20 the main one, drawn 28 px
            // above the feet.
            if(animCounter > 10) {
                graphics.drawImage(BATTLE_ON_THE_RIVER_KWAI_N40.firingIcon(game), posX + 1, posY - 28, Graphics.TOP | Graphics.HCENTER);
            } else {
                graphics.drawImage(BATTLE_ON_THE_RIVER_KWAI_N40.firingIconAlt(game), posX + 1, posY - 28, Graphics.TOP | Graphics.HCENTER);
            }
            animCounter++;
            if(animCounter > 20) {
                animCounter = 0;
            }
            System.out.println("enemy firing: x-" + posX + " y-" + posY);
            // A negative coordinate puts reloadTimer back to 14, which stops firing until 8 more
            // qualifying ticks bring it below 7.
            if(posX < 0 || posY < 0) {
                reloadTimer = 14;
            }
            if(game.alliesDefeated) {
                // With no ally left, the player loses 1 health every third tick, clamped at 0.
                if(tick % 3 == 0) {
                    game.playerHealth--;
                }
                if(game.playerHealth < 0) {
                    game.playerHealth = 0;
                }
            } else {
                // One random ally loses 1 per frame, never going below 0, and the index from
                // randomInt(3) must be valid in allies. The total is recomputed each frame, and
                // only an exact 0 marks all allies defeated.
                int i = game.randomInt(3);
                if(game.allies[i].health > 0) {
                    game.allies[i].health--;
                }
                int totalHealth = 0;
                for(int x = 0; x < game.allies.length; x++) {
                    System.out.println("al" + x + game.allies[x].health);
                    totalHealth += game.allies[x].health;
                }
                if(totalHealth == 0) {
                    game.alliesDefeated = true;
                }

            }
        }
        // White and a small bold system font are left set for whatever the caller draws next.
        graphics.setColor(0xffffff);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
    }

    /**
     * Draws one ally facing the enemy at enemyX, or its death sequence.
     */
    private void drawAllied(Graphics graphics, int enemyX) {
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        // Only exactly 0 marks death, and nothing here sets alive back to true.
        if(health == 0) {
            alive = false;
        }
        int action = 2;
        if(++tick >= 127) {
            tick = 0;
        }
        // Within ±10 px of the enemy the ally faces front. Beyond that, the side image is used,
        // mirrored when the enemy is to the right.
        if(posX - enemyX > 10) {
            action = 1;
        } else if(posX - enemyX < -10) {
            action = 3;
        }
        // Same step pacing as the enemy death, drawn 5 px higher with manipulation 90, the
        // DirectGraphics 90 degree rotation. Unlike the enemy, frame 2 stays drawn from step 7 on,
        // and the return skips the living image.
        if(!alive) {
            System.out.println("allian die");
            if(tick % 2 == 0 && deathFrame < 8) {
                deathFrame++;
            }
            if(deathFrame < 7) {
                if(deathFrame == 1) {
                    directGraphics.drawImage(game.deathFrames[deathFrame - 1], posX, posY - 5, Graphics.HCENTER | Graphics.BOTTOM, 90);
                } else if(deathFrame == 2) {
                    directGraphics.drawImage(game.deathFrames[deathFrame - 1], posX, posY - 5, Graphics.HCENTER | Graphics.BOTTOM, 90);
                } else if(deathFrame == 3) {
                    directGraphics.drawImage(game.deathFrames[deathFrame - 1], posX, posY - 5, Graphics.HCENTER | Graphics.BOTTOM, 90);
                } else if(deathFrame > 3) {
                    directGraphics.drawImage(game.deathFrames[2], posX, posY - 5, Graphics.HCENTER | Graphics.BOTTOM, 90);
                }
            }
            if(deathFrame >= 7)
            {
                deathFrame = 8;
                directGraphics.drawImage(game.deathFrames[2], posX, posY - 5, Graphics.HCENTER | Graphics.BOTTOM, 90);
            }
            return;
        }
        switch(action) {
            // The front image is used while the ally is within 10 px of the enemy horizontally.
            case 2:
                graphics.drawImage(game.alliedFrontImage, posX, posY, Graphics.TOP | Graphics.HCENTER);
                break;

            case 1:
                graphics.drawImage(game.alliedSideImage, posX, posY, Graphics.TOP | Graphics.HCENTER);
                break;

            default:
                return;

            case 3:
                directGraphics.drawImage(game.alliedSideImage, posX, posY, Graphics.TOP | Graphics.HCENTER, DirectGraphics.FLIP_HORIZONTAL);
                break;
        }
    }

    /**
     * Static entry point that lets outside callers reach the private drawAllied.
     */
    static void drawAlliedFor(SoldierSprite soldierSprite, Graphics graphics, int enemyX)
    {
        soldierSprite.drawAllied(graphics, enemyX);
    }
}
