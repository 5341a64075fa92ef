/*
 * A moving sprite that loops an idle animation while ready, plays a one-shot charge animation
 * after attack() and then fires every child, and after die() plays an exit animation before
 * settling in state 3 and dropping its frames. update advances one frame per call, while draw and
 * getCurrentFrame read the same state, active flag and frameIndex, so loadFrames must have run
 * before any of them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Bomb extends Sprite {
    private boolean active = false;
    private short[] idleFrames;
    private short[] activeFrames;
    private short[] exitFrames;
    /**
     * One index shared by the idle, charge and exit sequences; start, die and attack reset it to 0
     * on every switch, so it never points past a shorter array.
     */
    private int frameIndex;

    public Bomb() {
        this.typeId = 3;
    }

    public final void start() {
        this.state = 1;
        this.frameIndex = 0;
    }

    public final void die() {
        this.state = 2;
        this.frameIndex = 0;
    }

    public final void update() {
        switch (this.state) {
            case 1: // ready
                this.move();
                if (this.active) {
                    // The charge runs once. With 4 active frames the index steps 1, 2, 3, and on
                    // the next tick every child fires and the bomb returns to idle frame 0.
                    if (this.frameIndex < this.activeFrames.length - 1) {
                        ++this.frameIndex;
                    } else {
                        if (this.children != null) {
                            for (int idx = 0; idx < this.children.length; ++idx) {
                                this.children[idx].fire();
                            }
                        }

                        this.active = false;
                        this.frameIndex = 0;
                    }
                } else {
                    // Idle frames loop: the pre-increment then modulo wraps the last index back to
                    // 0.
                    this.frameIndex = ++this.frameIndex % this.idleFrames.length;
                }
                break;
            case 2: // exit
                if (this.frameIndex < this.exitFrames.length - 1) {
                    ++this.frameIndex;
                } else {
                    // The exit does not loop. After its last frame the bomb enters state 3, in
                    // which draw paints nothing and getCollisionPoints returns null.
                    this.state = 3;
                    this.releaseFrames();
                }
        }
    }

    public final void attack() {
        this.active = true;
        this.frameIndex = 0;
    }

    public final void draw(Graphics g, int screenX, int screenY) {
        switch (this.state) {
            case 1: // ready
                if (this.active) {
                    GfxUtil.drawFrame(g, this.activeFrames[this.frameIndex], FixedMath.toInt(this.posX) + screenX, FixedMath.toInt(this.posY) + screenY);
                } else {
                    GfxUtil.drawFrame(g, this.idleFrames[this.frameIndex], FixedMath.toInt(this.posX) + screenX, FixedMath.toInt(this.posY) + screenY);
                }
                break;
            case 2: // exit
                GfxUtil.drawFrame(g, this.exitFrames[this.frameIndex], FixedMath.toInt(this.posX) + screenX, FixedMath.toInt(this.posY) + screenY);
        }

    }

    public final void loadFrames() {
        this.idleFrames = GfxUtil.getFrames(46);
        this.activeFrames = GfxUtil.getFrames(47);
        this.exitFrames = GfxUtil.getFrames(190);
    }

    private void releaseFrames() {
        this.idleFrames = null;
        this.activeFrames = null;
        this.exitFrames = null;
    }

    public final FrameData[] getCollisionPoints(final int z) {
        // Only a ready bomb can be hit, using the points of the frame that draw would paint.
        if (this.state == 1) {
            return this.active ? Actor.findPoints(this.activeFrames[this.frameIndex], z) : Actor.findPoints(this.idleFrames[this.frameIndex], z);
        } else {
            return null;
        }
    }

    public final short getCurrentFrame() {
        return this.state == 1 ? (this.active ? this.activeFrames[this.frameIndex] : this.idleFrames[this.frameIndex]) : this.exitFrames[this.frameIndex];
    }
}
