/*
 * An actor with three modes named plane, gun and bomb; each has its own frames, movement and
 * attack, and every change between them is animated in state 4. It runs intro (5) into ready (1),
 * and start() always enters ready in plane mode; die() leads to exit (2) and then to 3, where
 * frames are released. onIdle, onHit and onWalk are the triggers: they start bomb mode, start gun
 * mode or spawn wingmen, and each lowers level. Gun mode ends through damage and bomb mode through
 * a tick counter, both returning to plane mode. update, draw, getCurrentFrame and
 * getCollisionPoints all read the same state, mode, frameGroup and frameIndex, so loadFrames must
 * run first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Fighter extends ControlledActor {

    public Fighter() {
        super();
        this.typeId = 8;
    }

    private static final int MODE_PLANE = 1;
    private static final int MODE_GUN = 0;
    private static final int MODE_BOMB = 2;
    /* Turn frame groups */
    private static final int TURN_RIGHT = 4;
    private static final int TURN_LEFT_MAX = 0;
    private static final int TURN_LEFT = 3;
    private static final int TURN_RIGHT_MAX = 2;
    private static final int TURN_CENTER = 1;
    /**
     * Rows are indexed by the TURN_* constants. Only plane mode draws from it, choosing the row
     * through frameGroup.
     */
    private short[][] turnFrames = new short[5][];
    private int frameGroup;
    private short[] idleFrames;
    private short[] bankFrames;
    private short[] exitFrames;
    private short[] introFrames;
    private short[] returnFrames;
    private short[] flyFrames;
    /**
     * mode is what is drawn and run now; nextMode is the target while state 4 plays the change.
     * They are equal again once the change finishes.
     */
    private int mode;
    private int nextMode;
    /**
     * Shared frame counter. In intro it counts ticks up to speedLimit and is read modulo
     * introFrames.length, so it may exceed that array.
     */
    private int frameIndex;
    /**
     * Loops thrustFrames on its own, for the overlay drawn on top of flyFrames in bomb mode.
     */
    private int thrustIndex;
    private short[] thrustFrames;
    /**
     * Templates only: onWalk and copy clone them, and the templates themselves are never started
     * or added to the stage.
     */
    public Sprite[] wingmen;
    /**
     * Fired in gun mode in place of children; armed and resumed by onHit.
     */
    private ChildSprite[] turrets;
    /**
     * Ready ticks bomb mode lasts before returning to plane mode. With hitLimit 3, hitCount
     * reaches 3 on the third tick and the fourth tick calls setFrame; transition ticks in state 4
     * are not counted.
     */
    public int hitLimit;
    private int hitCount;
    /**
     * The hp given on entering gun mode, which damage then drains.
     */
    private int cooldownReset;

    public final void setTurrets(ChildSprite[] turrets, int cooldownReset) {
        this.turrets = turrets;
        this.cooldownReset = cooldownReset;
    }

    public final void draw(Graphics g, int screenX, int screenY) {
        switch (this.state) {
            case 1: // ready
                if (this.mode == Fighter.MODE_PLANE) {
                    GfxUtil.drawFrame(g, this.turnFrames[this.frameGroup][this.frameIndex], FixedMath.toInt(this.posX) + screenX, FixedMath.toInt(this.posY) + screenY);
                    return;
                } else if (this.mode == Fighter.MODE_GUN) {
                    GfxUtil.drawFrame(g, this.idleFrames[this.frameIndex], FixedMath.toInt(this.posX) + screenX, FixedMath.toInt(this.posY) + screenY);
                    return;
                } else {
                    GfxUtil.drawFrame(g, this.flyFrames[this.frameIndex], FixedMath.toInt(this.posX) + screenX, FixedMath.toInt(this.posY) + screenY);
                    // The thrust overlay shares the fly frame's origin and advances with its own
                    // index.
                    GfxUtil.drawFrame(g, this.thrustFrames[this.thrustIndex], FixedMath.toInt(this.posX) + screenX , FixedMath.toInt(this.posY) + screenY);
                    return;
                }
            case 2: // exit
                GfxUtil.drawFrame(g, this.exitFrames[this.frameIndex], FixedMath.toInt(this.posX) + screenX, FixedMath.toInt(this.posY) + screenY);
                return;
            case 4: // switching mode
                // Plane↔gun changes use bankFrames and plane↔bomb changes use returnFrames.
                // setFrame picks the starting end, so one array plays forward or backward.
                if ((this.mode == Fighter.MODE_GUN && this.nextMode == Fighter.MODE_PLANE)
                        || (this.mode == Fighter.MODE_PLANE && this.nextMode == Fighter.MODE_GUN)) {
                    GfxUtil.drawFrame(g, this.bankFrames[this.frameIndex], FixedMath.toInt(this.posX) + screenX, FixedMath.toInt(this.posY) + screenY);
                    return;
                } else {
                    GfxUtil.drawFrame(g, this.returnFrames[this.frameIndex], FixedMath.toInt(this.posX) + screenX, FixedMath.toInt(this.posY) + screenY);
                    return;
                }
            case 5: // intro
                // Modulo because the intro counter runs up to speedLimit, not to the array length.
                int frame = this.frameIndex % this.introFrames.length;
                GfxUtil.drawFrame(g, this.introFrames[frame], FixedMath.toInt(this.posX) + screenX, FixedMath.toInt(this.posY) + screenY);
        }
    }

    public final void onReady() {
        this.state = 5;
        this.frameIndex = 0;
    }

    /**
     * Begins an animated change of mode. Entering gun or bomb plays its transition forward from 0,
     * and going back to plane plays the same array backward from its last frame; mode itself
     * changes only when update's state-4 branch finishes. Asking for the current mode does
     * nothing. For gun↔bomb no branch matches, so only nextMode and frameGroup change and the
     * state stays as it was.
     */
    private void setFrame(int frameId) {
        this.nextMode = frameId;
        if (this.nextMode != this.mode) {
            // Center row, so plane mode resumes level rather than banked.
            this.frameGroup = Fighter.TURN_CENTER;
            if (this.nextMode == Fighter.MODE_PLANE && this.mode == Fighter.MODE_GUN) {
                this.state = 4;
                this.frameIndex = this.bankFrames.length - 1;
            } else if (this.mode == Fighter.MODE_PLANE && this.nextMode == Fighter.MODE_GUN) {
                this.state = 4;
                this.frameIndex = 0;
            }

            if (this.nextMode == Fighter.MODE_PLANE && this.mode == Fighter.MODE_BOMB) {
                this.state = 4;
                this.frameIndex = this.returnFrames.length - 1;
            } else if (this.mode == Fighter.MODE_PLANE && this.nextMode == Fighter.MODE_BOMB) {
                this.state = 4;
                this.frameIndex = 0;
            }

        }
    }

    /**
     * Plane mode uses the inherited handling, and bomb mode ignores damage. In gun mode hp must
     * exceed amount to survive: hp 5 hit for 5 drops to 0, the child set at childSetIndex is
     * restored, and the change back to plane begins.
     */
    public final void damage(final int amount) {
        if (this.mode == Fighter.MODE_PLANE) {
            super.damage(amount);
        } else if (this.mode == Fighter.MODE_GUN) {
            if (this.hp > amount) {
                this.hp -= amount;
            } else {
                this.hp = 0;
                this.children = this.frames[this.childSetIndex];
                this.setFrame(Fighter.MODE_PLANE);
            }
        }

    }

    /**
     * Picks the turn row from the sign of velocityX, so a fighter already moving left shows the
     * fully banked left frames at once. halfWidth and halfHeight are measured from that frame for
     * the gun-mode screen clamp, and each finished mode change measures them again.
     */
    public final void start() {
        this.state = 1;
        this.mode = Fighter.MODE_PLANE;
        this.nextMode = this.mode;
        this.frameIndex = 0;
        if (FixedMath.toInt(this.velocityX) == 0) {
            this.frameGroup = Fighter.TURN_CENTER;
        } else if (FixedMath.toInt(this.velocityX) < 0) {
            this.frameGroup = Fighter.TURN_LEFT_MAX;
        } else {
            this.frameGroup = Fighter.TURN_RIGHT_MAX;
        }

        this.halfWidth = GfxUtil.frameWidth(this.getCurrentFrame()) / 2;
        this.halfHeight = GfxUtil.frameHeight(this.getCurrentFrame()) / 2;
    }

    public final void die() {
        this.state = 2;
        this.frameIndex = 0;
    }

    /**
     * One animation step per call. Each return ends the tick, so at most one turn-row or frame
     * change happens per call.
     */
    public final void update() {
        switch (this.state) {
            case 1: // ready
                // Plane and bomb modes move through move(). Gun mode steps itself: behavior sets
                // the velocity, the position is integrated and clamped, and then turrets, energy
                // and timer advance.
                if (this.mode != Fighter.MODE_GUN) {
                    this.move();
                } else {
                    if (this.behavior != null) {
                        this.behavior.apply();
                    }

                    // The clamp keeps the half-size box on screen. With halfWidth 20 and a width
                    // of 240, an x of 10 becomes 20 and an x of 230 becomes 220.
                    this.posX = FixedMath.add(this.posX, this.velocityX);
                    this.posY = FixedMath.add(this.posY, this.velocityY);
                    // keep the fighter inside the screen
                    if (FixedMath.toInt(this.posX) - this.halfWidth < 0) {
                        this.posX = FixedMath.fromInt(this.halfWidth);
                    } else if (FixedMath.toInt(this.posX) + this.halfWidth > Screen.width) {
                        this.posX = FixedMath.fromInt(Screen.width - this.halfWidth);
                    }

                    if (FixedMath.toInt(this.posY) - this.halfHeight < 0) {
                        this.posY = FixedMath.fromInt(this.halfHeight);
                    } else if (FixedMath.toInt(this.posY) + this.halfHeight > Screen.height) {
                        this.posY = FixedMath.fromInt(Screen.height - this.halfHeight);
                    }

                    if (this.turrets != null) {
                        for (int index = 0; index < this.turrets.length; ++index) {
                            this.turrets[index].update();
                        }
                    }

                    this.consumeEnergy();
                    this.advanceTimer();
                }

                // The turn animation follows the integer part of velocityX, and the CENTER, LEFT,
                // LEFT_MAX, RIGHT and RIGHT_MAX rows act as a chain. LEFT and RIGHT play forward
                // toward the banked rows and backward away from them.
                if (this.mode == Fighter.MODE_PLANE) {
                    if (FixedMath.toInt(this.velocityX) == 0) {
                        // Zero speed unwinds any bank. LEFT_MAX jumps to LEFT's last frame, which
                        // steps down to 0 and then to CENTER frame 0; the right side is the same.
                        if (this.frameGroup == Fighter.TURN_LEFT_MAX) {
                            this.frameGroup = Fighter.TURN_LEFT;
                            this.frameIndex = this.turnFrames[Fighter.TURN_LEFT].length - 1;
                            return;
                        }

                        if (this.frameGroup == Fighter.TURN_LEFT) {
                            if (this.frameIndex > 0) {
                                --this.frameIndex;
                                return;
                            }

                            this.frameGroup = Fighter.TURN_CENTER;
                            this.frameIndex = 0;
                            return;
                        }

                        if (this.frameGroup == Fighter.TURN_RIGHT_MAX) {
                            this.frameGroup = Fighter.TURN_RIGHT;
                            this.frameIndex = this.turnFrames[Fighter.TURN_RIGHT].length - 1;
                            return;
                        }

                        if (this.frameGroup == Fighter.TURN_RIGHT) {
                            if (this.frameIndex > 0) {
                                --this.frameIndex;
                                return;
                            }

                            this.frameGroup = Fighter.TURN_CENTER;
                            this.frameIndex = 0;
                            return;
                        }

                        // Only CENTER gets here, and it loops.
                        this.frameIndex = ++this.frameIndex % this.turnFrames[this.frameGroup].length;
                        return;
                    }

                    // Leftward: a right bank is unwound through RIGHT first, then LEFT plays
                    // forward into LEFT_MAX, which loops. With 3 LEFT frames, starting from
                    // CENTER: LEFT 0, 1, 2, then LEFT_MAX 0 on the fourth tick.
                    if (FixedMath.toInt(this.velocityX) < 0) {
                        if (this.frameGroup == Fighter.TURN_RIGHT_MAX) {
                            this.frameGroup = Fighter.TURN_RIGHT;
                            this.frameIndex = this.turnFrames[Fighter.TURN_RIGHT].length - 1;
                            return;
                        }

                        if (this.frameGroup == Fighter.TURN_RIGHT) {
                            if (this.frameIndex > 0) {
                                --this.frameIndex;
                                return;
                            }

                            this.frameGroup = Fighter.TURN_LEFT;
                            this.frameIndex = 0;
                            return;
                        }

                        if (this.frameGroup == Fighter.TURN_CENTER) {
                            this.frameGroup = Fighter.TURN_LEFT;
                            this.frameIndex = 0;
                            return;
                        }

                        if (this.frameGroup == Fighter.TURN_LEFT) {
                            if (this.frameIndex < this.turnFrames[Fighter.TURN_LEFT].length - 1) {
                                ++this.frameIndex;
                                return;
                            }

                            this.frameGroup = Fighter.TURN_LEFT_MAX;
                            this.frameIndex = 0;
                            return;
                        }

                        // Only LEFT_MAX reaches this line, so its own length bounds the loop.
                        this.frameIndex = ++this.frameIndex % this.turnFrames[Fighter.TURN_LEFT_MAX].length;
                        return;
                    }

                    // Rightward mirrors the leftward chain, unwinding a left bank through LEFT
                    // before RIGHT plays into RIGHT_MAX.
                    if (this.frameGroup == Fighter.TURN_LEFT_MAX) {
                        this.frameGroup = Fighter.TURN_LEFT;
                        this.frameIndex = this.turnFrames[Fighter.TURN_LEFT].length - 1;
                        return;
                    }

                    if (this.frameGroup == Fighter.TURN_LEFT) {
                        if (this.frameIndex > 0) {
                            --this.frameIndex;
                            return;
                        }

                        this.frameGroup = Fighter.TURN_RIGHT;
                        this.frameIndex = 0;
                        return;
                    }

                    if (this.frameGroup == Fighter.TURN_CENTER) {
                        this.frameGroup = Fighter.TURN_RIGHT;
                        this.frameIndex = 0;
                        return;
                    }

                    if (this.frameGroup == Fighter.TURN_RIGHT) {
                        if (this.frameIndex < this.turnFrames[Fighter.TURN_RIGHT].length - 1) {
                            ++this.frameIndex;
                            return;
                        }

                        this.frameGroup = Fighter.TURN_RIGHT_MAX;
                        this.frameIndex = 0;
                        return;
                    }

                    this.frameIndex = ++this.frameIndex % this.turnFrames[Fighter.TURN_RIGHT_MAX].length;
                    return;
                }

                if (this.mode == Fighter.MODE_GUN) {
                    this.frameIndex = ++this.frameIndex % this.idleFrames.length;
                    return;
                }

                if (this.mode == Fighter.MODE_BOMB) {
                    // Counts ready ticks in bomb mode. setFrame is called once hitCount reaches
                    // hitLimit, while the fly and thrust loops keep running this tick.
                    if (this.hitCount < this.hitLimit) {
                        ++this.hitCount;
                    } else {
                        this.setFrame(Fighter.MODE_PLANE);
                    }

                    this.thrustIndex = ++this.thrustIndex % this.thrustFrames.length;
                    this.frameIndex = ++this.frameIndex % this.flyFrames.length;
                    return;
                }
                break;
            case 2: // exit
                if (this.frameIndex < this.exitFrames.length - 1) {
                    ++this.frameIndex;
                } else {
                    this.state = 3;
                    this.releaseFrames();
                }
                break;
            case 4: // switching mode
                // A backward change ends at frame 0 and a forward one at the last frame. In both
                // cases mode and state are set before the size is measured, so getCurrentFrame
                // reads the new mode's first frame rather than the transition frame.
                if (this.nextMode == Fighter.MODE_PLANE && this.mode == Fighter.MODE_GUN) {
                    if (this.frameIndex > 0) {
                        --this.frameIndex;
                    } else {
                        this.frameIndex = 0;
                        this.mode = this.nextMode;
                        this.state = 1;
                        this.halfWidth = GfxUtil.frameWidth(this.getCurrentFrame()) / 2;
                        this.halfHeight = GfxUtil.frameHeight(this.getCurrentFrame()) / 2;
                    }
                    return;
                } else if (this.mode == Fighter.MODE_PLANE && this.nextMode == Fighter.MODE_GUN) {
                    if (this.frameIndex < this.bankFrames.length - 1) {
                        ++this.frameIndex;
                    } else {
                        this.mode = this.nextMode;
                        this.frameIndex = 0;
                        this.state = 1;
                        this.halfWidth = GfxUtil.frameWidth(this.getCurrentFrame()) / 2;
                        this.halfHeight = GfxUtil.frameHeight(this.getCurrentFrame()) / 2;
                    }
                    return;
                } else if (this.nextMode == Fighter.MODE_PLANE && this.mode == Fighter.MODE_BOMB) {
                    if (this.frameIndex > 0) {
                        --this.frameIndex;
                    } else {
                        this.frameIndex = 0;
                        this.mode = this.nextMode;
                        this.state = 1;
                        this.halfWidth = GfxUtil.frameWidth(this.getCurrentFrame()) / 2;
                        this.halfHeight = GfxUtil.frameHeight(this.getCurrentFrame()) / 2;
                    }
                    return;
                } else if (this.mode == Fighter.MODE_PLANE && this.nextMode == Fighter.MODE_BOMB) {
                    if (this.frameIndex < this.returnFrames.length - 1) {
                        ++this.frameIndex;
                    } else {
                        this.mode = this.nextMode;
                        this.frameIndex = 0;
                        this.state = 1;
                        this.halfWidth = GfxUtil.frameWidth(this.getCurrentFrame()) / 2;
                        this.halfHeight = GfxUtil.frameHeight(this.getCurrentFrame()) / 2;
                    }
                    return;
                }
                break;
            case 5: // intro
                // The intro moves the fighter and ends on its own: with speedLimit 20, frameIndex
                // reaches 20 and the next tick calls start().
                this.move();
                if (this.frameIndex < this.speedLimit) {
                    ++this.frameIndex;
                } else {
                    this.start();
                }
        }
    }

    /**
     * Picks a new target from the stage manager on every call. Plane and bomb modes fire children;
     * gun mode fires each turret, a loop with no null check, so setTurrets must have been called.
     */
    public final void attack() {
        this.setParent(StageManager.getInstance().findOnScreenTarget());
        if (this.mode != Fighter.MODE_GUN) {
            if (this.children != null) {
                for (int i = 0; i < this.children.length; ++i) {
                    this.children[i].fire();
                }
            }
        } else {
            for (int i = 0; i < this.turrets.length; ++i) {
                this.turrets[i].fire();
            }
        }
    }

    /**
     * The frame ids are resource keys passed to GfxUtil. Both counters are reset so a fresh load
     * starts at the first frame.
     */
    public final void loadFrames() {
        this.turnFrames[Fighter.TURN_CENTER] = GfxUtil.getFrames(53);
        this.turnFrames[Fighter.TURN_LEFT] = GfxUtil.getFrames(54);
        this.turnFrames[Fighter.TURN_LEFT_MAX] = GfxUtil.getFrames(55);
        this.turnFrames[Fighter.TURN_RIGHT] = GfxUtil.getFrames(56);
        this.turnFrames[Fighter.TURN_RIGHT_MAX] = GfxUtil.getFrames(57);
        this.idleFrames = GfxUtil.getFrames(60);
        this.bankFrames = GfxUtil.getFrames(59);
        this.introFrames = GfxUtil.getFrames(52);
        this.exitFrames = GfxUtil.getFrames(190);
        this.thrustFrames = GfxUtil.getFrames(61);
        this.returnFrames = GfxUtil.getFrames(62);
        this.flyFrames = GfxUtil.getFrames(63);
        this.thrustIndex = 0;
        this.frameIndex = 0;
    }

    /**
     * Drops four of the arrays; idleFrames, thrustFrames, returnFrames and flyFrames stay
     * referenced.
     */
    private void releaseFrames() {
        this.turnFrames = null;
        this.exitFrames = null;
        this.bankFrames = null;
        this.introFrames = null;
    }

    /**
     * Hittable only in ready and intro, using the frame being drawn; transitions and the exit
     * return null.
     */
    public final FrameData[] getCollisionPoints(final int z) {
        if (this.state == 1) {
            return Actor.findPoints(this.getCurrentFrame(), z);
        } else {
            return this.state == 5 ? Actor.findPoints(this.introFrames[this.frameIndex % this.introFrames.length], z) : null;
        }
    }

    /**
     * Mirrors draw's choice of array and index, and returns -1 for state 3 or before start().
     */
    public final short getCurrentFrame() {
        if (this.state == 1) {
            if (this.mode == Fighter.MODE_PLANE) {
                return this.turnFrames[this.frameGroup][this.frameIndex];
            } else {
                return this.mode == Fighter.MODE_GUN ? this.idleFrames[this.frameIndex] : this.flyFrames[this.frameIndex];
            }
        } else if (this.state == 5) {
            return this.introFrames[this.frameIndex % this.introFrames.length];
        } else {
            if (this.state == 4) {
                if ((this.mode == Fighter.MODE_GUN && this.nextMode == Fighter.MODE_PLANE)
                        || (this.mode == Fighter.MODE_PLANE && this.nextMode == Fighter.MODE_GUN)) {
                    return this.bankFrames[this.frameIndex];
                } else {
                    return this.returnFrames[this.frameIndex];
                }
            } else {
                return this.state == 2 ? this.exitFrames[this.frameIndex] : -1;
            }
        }
    }

    /**
     * Acts only in plane mode. An intro is cut short by start(), so the change applies in the same
     * call; the thrust and hit counters restart for bomb mode, and level drops by 1.
     */
    public final void onIdle() {
        if (this.mode == Fighter.MODE_PLANE) {
            if (this.state == 5) { // intro
                this.start();
            }

            if (this.state == 1) { // ready
                this.thrustIndex = 0;
                this.setFrame(Fighter.MODE_BOMB);
                --this.level;
                this.hitCount = 0;
            }
        }

    }

    /**
     * No mode check, unlike the other triggers. Each wingman template is cloned, given the
     * template's velocity and position, started, loaded and added to the stage manager, and level
     * drops by 2 per call.
     */
    public final void onWalk() {
        if (this.state == 5) { // intro
            this.start();
        }

        if (this.state == 1) { // ready
            for (int j = 0; j < wingmen.length; j++) {
                Sprite mc = wingmen[j];
                Sprite m = (Sprite) mc.copy();
                m.setVelocity(mc.velocityX, mc.velocityY);
                m.setPosition(mc.posX, mc.posY);
                m.start();
                m.loadFrames();
                StageManager.getInstance().addEnemy(m, true);
            }

            this.level -= 2;
        }

    }

    /**
     * Acts only in plane mode and switches to gun mode. The turrets are armed and resumed, hp is
     * set to cooldownReset for damage to drain, and level drops by 3.
     */
    public final void onHit() {
        if (this.mode == Fighter.MODE_PLANE) {
            if (this.state == 5) { // intro
                this.start();
            }

            if (this.state == 1) { // ready
                this.setFrame(Fighter.MODE_GUN);
                if (this.turrets != null) {
                    for (int i = 0; i < this.turrets.length; ++i) {
                        this.turrets[i].arm();
                        this.turrets[i].resume();
                    }
                }

                this.hp = this.cooldownReset;
                this.level -= 3;
            }
        }

    }

    /**
     * Builds an independent fighter from this one as a template. Child sprites are cloned, owned
     * by the new fighter and armed, and behavior is rebound to it. Wingmen are cloned with their
     * positions and velocities. Turrets are cloned and owned but left unarmed until onHit. The
     * copy has no frames loaded, and this fighter's wingmen and turrets must be non-null.
     */
    public final Actor copy() {
        Fighter ms = new Fighter();
        int c;

        ChildSprite[][] frameCopies = new ChildSprite[this.frames.length][];

        for (c = 0; c < frameCopies.length; ++c) {
            frameCopies[c] = new ChildSprite[this.frames[c].length];

            for (int m = 0; m < frameCopies[c].length; ++m) {
                frameCopies[c][m] = this.frames[c][m].copy();
                frameCopies[c][m].owner = ms;
                frameCopies[c][m].arm();
            }
        }

        ms.setFrames(frameCopies);
        if (this.behavior != null) {
            ms.behavior = this.behavior.copyWith(ms);
        }

        ms.hitLimit = this.hitLimit;

        Sprite[] wingmanCopies = new Sprite[this.wingmen.length];

        for (c = 0; c < wingmanCopies.length; ++c) {
            wingmanCopies[c] = (Sprite) this.wingmen[c].copy();
            wingmanCopies[c].setPosition(this.wingmen[c].posX, this.wingmen[c].posY);
            wingmanCopies[c].setVelocity(this.wingmen[c].velocityX, this.wingmen[c].velocityY);
        }

        ms.wingmen = wingmanCopies;

        ChildSprite[] turretCopies = new ChildSprite[this.turrets.length];

        for (c = 0; c < turretCopies.length; ++c) {
            turretCopies[c] = this.turrets[c].copy();
            turretCopies[c].owner = ms;
        }

        ms.setTurrets(turretCopies, this.cooldownReset);
        return ms;
    }

}
