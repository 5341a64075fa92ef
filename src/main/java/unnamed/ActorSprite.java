/*
 * Draws and animates an attacking actor built from three layers of frame ids: a walk or hit layer
 * chosen by group and a facing variant, and an idle layer chosen by type and direction, drawn
 * first and then covered by the walk or hit layer. The frame tables are static and shared by every
 * instance, so loadSharedFrames must run before any draw, update or frame query. State 1 is
 * active: each update applies the behavior, moves, updates children and steps the animations. die
 * switches to state 2, which plays the death frames once and then sets state 3. attack starts a
 * one-shot hit animation and makes every child fire.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 基本攻击角色
 */
public class ActorSprite extends Actor {

    /**
     * Row into walkFrames and hitFrames, which have four rows, so it must be 0 to 3.
     */
    private int group;

    // variant
    private int variant;

    // animation
    private int frameIndex;

    /**
     * Row into idleFrames, which has two rows, so it must be 0 or 1.
     */
    private int type;

    // animation
    private int direction;
    /**
     * Position inside the idle-layer cycle. It loops independently of frameIndex.
     */
    private int subFrame;

    // lookup table
    // walking frames
    private static short[][][] walkFrames;

    // hitting frames
    private static short[][][] hitFrames;

    // idle frames
    private static short[][][] idleFrames;

    // death frames
    private static short[] deathFrames;

    // death frame
    private int deathIndex;

    // is hitting
    private boolean hitting = false;


    /**
     * Selects the frame-table rows. It does not reload anything, because the tables are shared.
     */
    public final void setGroupAndType(int group, int type) {
        this.group = group;
        this.type = type;
    }

    public final void setX(int dirX) {
        this.dirX = dirX;
    }

    public void draw(Graphics g, int xOffset, int yOffset) {

        switch (state) {
            case 1: {
                // The idle layer is drawn first so the walk or hit frame at the same point lands
                // on top of it.
                GfxUtil.drawFrame(g, idleFrames[type][direction][subFrame], xOffset + FixedMath.toInt(posX), yOffset + FixedMath.toInt(posY));

                if (hitting) {
                    GfxUtil.drawFrame(g, hitFrames[group][variant][frameIndex], xOffset + FixedMath.toInt(posX), yOffset + FixedMath.toInt(posY));
                } else {

                    GfxUtil.drawFrame(g, walkFrames[group][variant][frameIndex], xOffset + FixedMath.toInt(posX), yOffset + FixedMath.toInt(posY));

                }
                break;
            }
            case 2: {
                GfxUtil.drawFrame(g, deathFrames[deathIndex], xOffset + FixedMath.toInt(posX), yOffset + FixedMath.toInt(posY));
                break;
            }
        }
    }

    public void start() {
        state = 1;

        // reset frame index
        frameIndex = 0;

        subFrame = 0;
        
        hitting = false;
    }

    public void die() {
        state = 2;

        deathIndex = 0;
    }

    public void update() {
        switch (state) {
            case 1: {
                // The behavior runs before the position step, so any velocity it changes is used
                // in this same tick. The step is scaled by SaveData.startingLevel.
                if (this.behavior != null) {
                    this.behavior.apply();
                }

               // dynamic move
                posX =  FixedMath.add(posX, FixedMath.multiply(velocityX, SaveData.startingLevel));
                posY =  FixedMath.add(posY, FixedMath.multiply(velocityY, SaveData.startingLevel));

                // direction indexes the second dimension of idleFrames, which is 8 long, so angle
                // must hold 0 to 7 here.
                direction = angle;

                if (this.parent != null) {
                                        // Only this actor's Y has LevelScreen.scrollOffset removed
                                        // before it is compared with the parent's raw Y.
                                        int angle2parent = Angles.angleBetween(FixedMath.subtract(this.parent.posY, 
                            FixedMath.subtract(posY, LevelScreen.scrollOffset)), 
                            FixedMath.subtract(this.parent.posX, this.posX));
                   
                    // one of 8 directions, 45 degrees each
                    variant = 2 + angle2parent / 45;
                
                    // Shifting by 2 and wrapping makes 90 give variant 4, and 315 gives 9 % 8 = 1.
                    variant  = variant % 8;
                } else {
                    // With no parent, the facing is fixed at variant 4.
                    variant = 4;
                }

                // update children
                if (this.children != null) {
                    for (int i = 0; i < this.children.length; i++) {
                        this.children[i].update();
                    }
                }

                // The hit layer plays once. On its last frame it hands back to the walk cycle at
                // frame 0, and the walk cycle loops forever.
                if (hitting) {
                    if (frameIndex < hitFrames[group][variant].length -1) {
                        frameIndex++;
                    } else {
                        // reset
                        hitting = false;

                        frameIndex = 0;
                    }
                } else {
                    frameIndex = (++frameIndex % walkFrames[group][variant].length);
                }

                // subframe
                subFrame = (++subFrame % idleFrames[type][direction].length);
                break;
            }
            case 2: {
                // deathIndex stops on the last death frame. The following update then moves the
                // actor to state 3.
                if (deathIndex < deathFrames.length - 1) {
                    deathIndex++;
                } else {
                    state = 3;
                }
                break;
            }
        }
    }

    /**
     * Children fire at the start of the hit animation. frameIndex is reset because the hit table
     * may be shorter than the walk index.
     */
    public void attack() {
        hitting = true;

        // reset
        frameIndex = 0;

        if (this.children != null) {
            for (int i = 0; i < this.children.length; i++) {
                this.children[i].fire();
            }
        }
    }

    /**
     * Only group 0 has a distinct hit id for each of the 8 variants. Every other group repeats one
     * id across all variants. Idle type 0 uses id 204 for variants 0 and 4 and id 210 for the
     * rest.
     */
    public static void loadSharedFrames() {
        walkFrames = new short[4][8][];
        hitFrames = new short[4][8][];

        idleFrames = new short[2][8][];

        for (int i = 0; i < walkFrames[0].length; i++) {
            walkFrames[0][i] = GfxUtil.loadFrameIds(207);
        }

        hitFrames[0][0] = GfxUtil.loadFrameIds(199);
        hitFrames[0][1] = GfxUtil.loadFrameIds(198);
        hitFrames[0][2] = GfxUtil.loadFrameIds(197);
        hitFrames[0][3] = GfxUtil.loadFrameIds(196);
        hitFrames[0][4] = GfxUtil.loadFrameIds(195);
        hitFrames[0][5] = GfxUtil.loadFrameIds(194);
        hitFrames[0][6] = GfxUtil.loadFrameIds(193);
        hitFrames[0][7] = GfxUtil.loadFrameIds(192);

        for (int i = 0; i < walkFrames[1].length; i++) {
            walkFrames[1][i] = GfxUtil.loadFrameIds(206);
        }
        for (int i = 0; i < hitFrames[1].length; i++) {
            hitFrames[1][i] = GfxUtil.loadFrameIds(201);
        }

        for (int i = 0; i < walkFrames[2].length; i++) {
            walkFrames[2][i] = GfxUtil.loadFrameIds(208);
        }
        for (int i = 0; i < hitFrames[2].length; i++) {
            hitFrames[2][i] = GfxUtil.loadFrameIds(202);
        }

        for (int i = 0; i < walkFrames[3].length; i++) {
            walkFrames[3][i] = GfxUtil.loadFrameIds(209);
        }
        for (int i = 0; i < hitFrames[3].length; i++) {
            hitFrames[3][i] = GfxUtil.loadFrameIds(203);
        }

        for (int i = 0; i < idleFrames[1].length; i++) {
            idleFrames[1][i] = GfxUtil.loadFrameIds(205);
        }

        idleFrames[0][0] = GfxUtil.loadFrameIds(204);
        idleFrames[0][1] = GfxUtil.loadFrameIds(210);
        idleFrames[0][2] = GfxUtil.loadFrameIds(210);
        idleFrames[0][3] = GfxUtil.loadFrameIds(210);
        idleFrames[0][4] = GfxUtil.loadFrameIds(204);
        idleFrames[0][5] = GfxUtil.loadFrameIds(210);
        idleFrames[0][6] = GfxUtil.loadFrameIds(210);
        idleFrames[0][7] = GfxUtil.loadFrameIds(210);

        deathFrames = GfxUtil.loadFrameIds(190);
    }

    public void loadFrames() {
    }

    /**
     * Collision points exist only in state 1 and come from whichever walk or hit frame is
     * currently drawn. Every other state returns null.
     */
    public FrameData[] getCollisionPoints(int camY) {
        if (state == 1) {
            if (hitting) {
                return Actor.findPoints(hitFrames[group][variant][frameIndex], camY);
            } else {
                return Actor.findPoints(walkFrames[group][variant][frameIndex], camY);
            }
        }

        return null;
    }

    /**
     * Returns -1 outside states 1 and 2, so callers must handle a missing frame.
     */
    public short getCurrentFrame() {
        if (state == 1) {
            if (hitting) {
                return hitFrames[group][variant][frameIndex];
            } else {
                return walkFrames[group][variant][frameIndex];
            }
        } else if (state == 2) {
            return deathFrames[deathIndex];
        }
        return -1;
    }

    /**
     * Kills an active actor whose screen position lies more than 100 pixels outside the screen.
     * For example, on a 240-wide screen an X of 341 past cameraX triggers die().
     */
    public final void checkBounds() {
        // out of the visible screen by more than 100 pixels
        if (state == 1 && (FixedMath.toInt(posX) - LevelScreen.cameraX < -100
                || FixedMath.toInt(posX) - LevelScreen.cameraX > Screen.width + 100
                || FixedMath.toInt(FixedMath.subtract(posY, LevelScreen.scrollOffset)) < -100
                || FixedMath.toInt(FixedMath.subtract(posY, LevelScreen.scrollOffset)) > Screen.height + 100)) {
            die();
        }
    }
}
