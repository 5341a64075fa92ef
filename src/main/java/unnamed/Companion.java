/*
 * Runs a companion sprite of one of seven kinds that is attached to a parent actor. The
 * constructor places it at one attachment point read from the parent's current frame and hands its
 * motion to a SteeringBehavior2 tied to the same slot. Unlike ActorSprite, it keeps its own frame
 * arrays per instance, and its children fire at the end of the hit animation instead of at its
 * start. die starts a tail animation, and isFinished reports when that animation has run out.
 * markDone then forces state 3.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Companion extends ActorSprite {

    /**
     * Count passed to the steering behavior.
     */
    public static final int SLOT_COUNT = GfxUtil.readCount(5);
    /**
     * Maps kind to an attachment-point index and steering slot. For example, kind 0 uses slot 2.
     * Its seven entries mean kind must be 0 to 6.
     */
    public static final int[] SLOT_ORDER = {2, 3, 0, 1, 4, 5, 6};
    
    private int kind;

    private short[] idleFrames;

    private short[] hitFrames;
    
    private short[] tailFrames;

    private short[] endFrames;

    private int frame;

    private boolean hitting = false;

    public Companion(Actor parent, int kind) {
        this.kind = kind;

        // kind must already be set, because loadFrames picks the frame ids from it.
        loadFrames();

        setVelocity(FixedMath.fromInt(10), FixedMath.fromInt(10));
        
        // The parent's current frame must yield more points than SLOT_ORDER[kind]. The offset of
        // that point is converted to fixed point and added to the parent position.
        FrameData slot = (Actor.findPoints(parent.getCurrentFrame(), GfxUtil.readCount(5)))[SLOT_ORDER[kind]];
        setPositionAndVelocity(
                FixedMath.add(parent.posX, FixedMath.fromInt(slot.x)),
                FixedMath.add(parent.posY, FixedMath.fromInt(slot.y)),
                FixedMath.fromInt(10), 90);
        this.behavior = new SteeringBehavior2(parent, SLOT_COUNT, SLOT_ORDER[kind]);

        // Links the behavior back to this companion.
        this.behavior.second = this;
    }

    public final void draw(Graphics g, int xOffset, int yOffset) {
        switch (state) {
            case 1: {
                // frame only advances while hitting and is reset to 0 afterwards, so outside a hit
                // the idle layer always shows idleFrames[0].
                if (hitting) {
                    GfxUtil.drawFrame(g, hitFrames[frame], xOffset + FixedMath.toInt(posX), yOffset + FixedMath.toInt(posY));
                } else {
                    GfxUtil.drawFrame(g, idleFrames[frame], xOffset + FixedMath.toInt(posX), yOffset + FixedMath.toInt(posY));
                }
                break;
            }
            case 2: {
                // The first end frame stays under the tail animation. The tail layer stops drawing
                // once frame reaches tailFrames.length.
                GfxUtil.drawFrame(g, endFrames[0], xOffset + FixedMath.toInt(posX), yOffset + FixedMath.toInt(posY));
                if (frame < tailFrames.length) {
                    GfxUtil.drawFrame(g, tailFrames[frame], xOffset + FixedMath.toInt(posX), yOffset + FixedMath.toInt(posY));
                }
                break;
            }
        }
    }

    public final void start() {
        state = 1;

        frame = 0;

        hitting = false;
    }

    public final boolean isFinished() {
        // True only after the tail animation has been stepped past its last frame while dying.
        if (state == 2 && frame == tailFrames.length) {
            return true;
        }
        
        return false;
    }

    public final void die() {
        state = 2;

        frame = 0;
    }

    public final void markDone() {
        state = 3;
    }

    public final void update() {

        switch (state) {
            case 1: {
                
                move();

                if (hitting) {
                    // When the last hit frame is reached, the animation returns to idle and only
                    // then fires the children.
                    if (frame < hitFrames.length - 1) {
                        frame++;
                    } else {
                        // reset
                        frame = 0;
                        hitting = false;
                        if (this.children != null) {
                            for (int i = 0; i < this.children.length; i++) {
                                this.children[i].fire();
                            }
                        }
                    }
                }

                break;
            }
            case 2: {
                // While dying the behavior keeps running, but no move step is taken here.
                if (this.behavior != null) {
                    this.behavior.apply();
                }
                
                if (frame < tailFrames.length) {
                    frame++;
                }
                
                break;
            }
        }
    }

    public final void attack() {
        hitting = true;

        frame = 0;
    }

    public final void loadFrames() {
        // Kinds 4 and 5 use the same id for idle and hit, so a hit shows the idle animation. Any
        // kind outside 0 to 5 falls through to the last set.
        if (this.kind == 0) {
            idleFrames = GfxUtil.loadFrameIds(165);
            hitFrames = GfxUtil.loadFrameIds(166);
            endFrames = GfxUtil.loadFrameIds(167);
        } else if (this.kind == 1) {
            idleFrames = GfxUtil.loadFrameIds(168);
            hitFrames = GfxUtil.loadFrameIds(169);
            endFrames = GfxUtil.loadFrameIds(170);
        } else if (this.kind == 2) {
            idleFrames = GfxUtil.loadFrameIds(175);
            hitFrames = GfxUtil.loadFrameIds(176);
            endFrames = GfxUtil.loadFrameIds(177);
        } else if (this.kind == 3) {
            idleFrames = GfxUtil.loadFrameIds(178);
            hitFrames = GfxUtil.loadFrameIds(179);
            endFrames = GfxUtil.loadFrameIds(180);
        } else if (this.kind == 4) {
            idleFrames = GfxUtil.loadFrameIds(171);
            hitFrames = GfxUtil.loadFrameIds(171);
            endFrames = GfxUtil.loadFrameIds(172);
        } else if (this.kind == 5) {
            idleFrames = GfxUtil.loadFrameIds(173);
            hitFrames = GfxUtil.loadFrameIds(173);
            endFrames = GfxUtil.loadFrameIds(174);
        } else {
            idleFrames = GfxUtil.loadFrameIds(181);
            hitFrames = GfxUtil.loadFrameIds(182);
            endFrames = GfxUtil.loadFrameIds(183);
        }

        tailFrames = GfxUtil.loadFrameIds(190);
    }

    public final FrameData[] getCollisionPoints(int camY) {
        // always uses the first idle frame
        return Actor.findPoints(idleFrames[0], camY);
    }

    /**
     * Every state other than 1 reports endFrames[0], never -1 as ActorSprite does.
     */
    public final short getCurrentFrame() {
        if (state == 1) {
            if (hitting) {
                return hitFrames[frame];
            } else {
                return idleFrames[frame];
            }
        }

        return endFrames[0];
    }
}
