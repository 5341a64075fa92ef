/*
 * Animates a moving sprite that turns between facing directions and then plays a one-shot death
 * strip. loadFrames must run first to fill five groups (0 moving negative, 1 still, 2 moving
 * positive, 3 and 4 turning strips) and the death strip. start picks a group from the sign of
 * velocityX, update moves the sprite and picks the next frame each tick, and draw and
 * getCurrentFrame read that group and index. die switches to the death strip, whose last frame
 * sets state 3 and drops both frame tables.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteAnimation extends Sprite {
    /**
     * Index into frameGroups. Groups 3 and 4 play forward or backward to turn between the still
     * group 1 and the directed groups 0 and 2.
     */
    private int group;
    private short[][] frameGroups = new short[5][];
    private short[] frames;
    private int frameIndex;
    
    public SpriteAnimation() {
        typeId = 4;
    }

    public final void draw(Graphics g, int camX, int camY) {
        // States 0 and 3 draw nothing; state 3 is reached once the frame tables have been
        // released.
        switch (state) {
            case 0: 
                break;

            case 1:
                GfxUtil.drawFrame(g, frameGroups[group][frameIndex],
                        FixedMath.toInt(posX) + camX,
                        FixedMath.toInt(posY) + camY);
                break;

            case 2:
                GfxUtil.drawFrame(g, frames[frameIndex],
                        FixedMath.toInt(posX) + camX,
                        FixedMath.toInt(posY) + camY);
                break;

            case 3: 
                break;
        }
    }
    
    public final void start() {
        state = 1;
        frameIndex = 0;
        if (FixedMath.toInt(velocityX) == 0) {
            group = 1;
            return;
        } else if (FixedMath.toInt(velocityX) < 0) {
            group = 0;
            return;
        }
        group = 2;
    }
    
    public final void die() {
        state = 2;
        frameIndex = 0;
    }
    
    public final void update() {
        switch (state) {
            case 1:
                move();
                // With zero horizontal speed, a directed group plays its turning strip backward
                // from the last frame down to 0, then settles on group 1. Group 1 itself just
                // cycles.
                if (FixedMath.toInt(velocityX) == 0) {
                    if (group == 0) {
                        group = 3;
                        frameIndex = frameGroups[3].length - 1;
                    } else if (group == 3) {
                        if (frameIndex > 0) {
                            frameIndex--;
                        } else {
                            group = 1;
                            frameIndex = 0;
                        }
                    } else if (group == 2) {
                        group = 4;
                        frameIndex = frameGroups[4].length - 1;
                    } else if (group == 4) {
                        if (frameIndex > 0) {
                            frameIndex--;
                        } else {
                            group = 1;
                            frameIndex = 0;
                        }
                    } else
                        frameIndex = ++frameIndex % frameGroups[group].length;
                } else if (FixedMath.toInt(velocityX) < 0) {
                    if (group == 2) {
                        group = 4;
                        frameIndex = frameGroups[4].length - 1;
                    } else if (group == 4) {
                        if (frameIndex > 0) {
                            frameIndex--;
                        } else {
                            group = 3;
                            frameIndex = 0;
                        }
                    } else if (group == 1) {
                        group = 3;
                        frameIndex = 0;
                    } else if (group == 3) {
                        if (frameIndex < frameGroups[3].length - 1) {
                            frameIndex++;
                        } else {
                            group = 0;
                            frameIndex = 0;
                        }
                    } else
                        frameIndex = ++frameIndex % frameGroups[0].length;
                } else {
                    if (group == 0) {
                        group = 3;
                        frameIndex = frameGroups[3].length - 1;
                    } else if (group == 3) {
                        if (frameIndex > 0) {
                            frameIndex--;
                        } else {
                            group = 4;
                            frameIndex = 0;
                        }
                    } else if (group == 1) {
                        group = 4;
                        frameIndex = 0;
                    } else if (group == 4) {
                        if (frameIndex < frameGroups[4].length - 1) {
                            frameIndex++;
                        } else {
                            group = 2;
                            frameIndex = 0;
                        }
                    } else
                        frameIndex = ++frameIndex % frameGroups[2].length;
                }
                break;

            case 2:
                // The death strip plays once. After its last frame the state becomes 3 and the
                // frames are freed, so update and draw do nothing more.
                if (frameIndex < frames.length - 1) {
                    frameIndex++;
                } else {
                    state = 3;
                    releaseFrames();
                }
                break;
        }
    }

    public final void attack() {
        // Each child is told to fire; a sprite without children does nothing.
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                children[i].fire();
            }
        }
    }
    
    public final void loadFrames() {
        // Every slot must be filled before start or update index into frameGroups.
        frameGroups[1] = GfxUtil.getAnimation(40);
        frameGroups[3] = GfxUtil.getAnimation(41);
        frameGroups[0] = GfxUtil.getAnimation(42);
        frameGroups[4] = GfxUtil.getAnimation(43);
        frameGroups[2] = GfxUtil.getAnimation(44);
        frames = GfxUtil.getAnimation(190);
        frameIndex = 0;
    }
    
    private void releaseFrames() {
        frameGroups = null;
        frames = null;
    }
        
    public final FrameData[] getCollisionPoints(int rotation) {
        // Collision points exist only while moving; during and after the death strip this returns
        // null.
        if (state == 1)
            return Actor.findPoints(frameGroups[group][frameIndex], rotation);
        
        return null;
    }
    
    public final short getCurrentFrame() {
        if (state == 1)
            return frameGroups[group][frameIndex];
        
        return frames[frameIndex];
    }
}
