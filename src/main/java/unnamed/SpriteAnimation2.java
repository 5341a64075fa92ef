/*
 * Animated actor whose frame set is chosen by a numeric type and indexed by angle, with a shared
 * one-shot sequence played when it dies. setType loads the frames, and start puts it in state 1,
 * where update moves it and cycles the current direction's frames. die or attack switch to state
 * 2, where update steps once through the sequence, then enters state 3 and drops its behavior and
 * children. copyTo sets up another actor with the same type, heading, behavior and children.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SpriteAnimation2 extends Actor {
    /**
     * Selects the frame set in loadFrames; type 16 also gets a fixed vertical drift in update
     * before normal movement starts.
     */
    private int type;
    /**
     * One frame array per direction, eight slots indexed by angle.
     */
    private short[][] frames;
    /**
     * Frames of the dying animation, read from the same resource id whatever the type.
     */
    private short[] sequence;
    private int frameIndex;
    /**
     * Number of updates a type 16 actor drifts before move() takes over.
     */
    private int maxRepeats = 10;
    private int repeatCount;

    /**
     * frameIndex is reset before reloading so it starts at the first frame of the new arrays;
     * frames and sequence are filled only by loadFrames.
     */
    public final void setType(int animationType) {
        this.type = animationType;
        this.frameIndex = 0;
        loadFrames();
    }

    /**
     * State 1 draws the direction frame and state 2 the sequence frame; other states draw nothing.
     * Positions go through FixedMath.toInt before the screen offset is added.
     */
    public void draw(Graphics g, int offsetX, int offsetY) {
        switch (this.state) {
            case 1:
                GfxUtil.drawFrame(g, this.frames[this.angle][this.frameIndex], FixedMath.toInt(this.posX) + offsetX, FixedMath.toInt(this.posY) + offsetY);
                return;
            case 2:
                GfxUtil.drawFrame(g, this.sequence[this.frameIndex], FixedMath.toInt(this.posX) + offsetX, FixedMath.toInt(this.posY) + offsetY);
                return;
            default:
                return;
        }
    }

    /**
     * Resetting repeatCount makes a restarted type 16 actor drift again for maxRepeats updates.
     */
    public void start() {
        this.state = 1;
        this.frameIndex = 0;
        this.repeatCount = 0;
    }

    public void die() {
        this.state = 2;
        this.frameIndex = 0;
    }

    public void update() {
        // The sequence is not looped: with 5 frames, indices 0 to 4 are shown and the update that
        // finds index 4 sets state 3 instead.
        if (this.state == 2) {
            if (this.frameIndex < this.sequence.length - 1) {
                this.frameIndex++;
                return;
            }
            this.state = 3;
            // Once the sequence has played out the actor no longer holds its children or behavior.
            this.children = null;
            this.behavior = null;
            return;
        }
        // For type 16 the first 10 updates skip move(); subtracting fromInt(-2) adds 2 to posY
        // each time, so posY grows by fromInt(20) in total before normal movement.
        if (this.type == 16) {
            if (this.repeatCount < this.maxRepeats) {
                this.repeatCount++;
                this.posY = FixedMath.subtract(this.posY, FixedMath.fromInt(-2));
            } else {
                move();
            }
        } else {
            move();
        }
        // Pre-increment, then wrap: with 4 frames, index 3 becomes 4 % 4 = 0.
        this.frameIndex = ++this.frameIndex % this.frames[this.angle].length;
    }

    /**
     * Fires every child before dying, while the actor still holds them; update clears them only
     * after the death sequence ends.
     */
    public void attack() {
        if (this.children != null) {
            for (int i = 0; i < this.children.length; i++) {
                this.children[i].fire();
            }
        }
        die();
    }

    /**
     * Returns -1 outside states 1 and 2, the same states draw handles.
     */
    public short getCurrentFrame() {
        if (this.state == 1) {
            return this.frames[this.angle][this.frameIndex];
        }
        if (this.state == 2) {
            return this.sequence[this.frameIndex];
        }
        return -1;
    }

    /**
     * Uses the direction frame even in state 2, never the sequence frame.
     */
    public FrameData[] getCollisionPoints(int collisionType) {
        return findPoints(this.frames[this.angle][this.frameIndex], collisionType);
    }

    /**
     * Copies type, frames, heading, behavior and children, but not position, state or frame index.
     */
    public final void copyTo(SpriteAnimation2 dest) {
        dest.setType(this.type);
        dest.loadFrames();
        dest.setHeading(this.hp, this.speed);
        if (this.behavior != null) {
            // copyWith(dest) ties the new behavior to dest rather than to this actor.
            dest.behavior = this.behavior.copyWith(dest);
        }
        if (this.children != null) {
            ChildSprite[] childCopies = new ChildSprite[this.children.length];
            for (int i = 0; i < childCopies.length; i++) {
                childCopies[i] = this.children[i].copy();
                // Each copy is pointed at dest so its owner is the new actor.
                childCopies[i].owner = dest;
            }
            dest.setChildren(childCopies);
        }
    }

    public void loadFrames() {
        // Builds a fresh eight-slot array on each call; a type outside 0 to 43 matches no case and
        // leaves every slot null, so drawing in state 1 would throw NullPointerException.
        this.frames = new short[8][];
        switch (this.type) {
            // Most types read one resource id for all eight directions, so the actor looks the
            // same whichever way it faces; readShorts is still called once per slot.
            case 0:
                for (int dir = 0; dir < this.frames.length; dir++) {
                    this.frames[dir] = GfxUtil.readShorts(114);
                }
                break;
            case 1:
                for (int dir = 0; dir < this.frames.length; dir++) {
                    this.frames[dir] = GfxUtil.readShorts(115);
                }
                break;
            case 2:
                for (int dir = 0; dir < this.frames.length; dir++) {
                    this.frames[dir] = GfxUtil.readShorts(116);
                }
                break;
            case 3:
                for (int dir = 0; dir < this.frames.length; dir++) {
                    this.frames[dir] = GfxUtil.readShorts(117);
                }
                break;
            case 4:
                for (int dir = 0; dir < this.frames.length; dir++) {
                    this.frames[dir] = GfxUtil.readShorts(118);
                }
                break;
            case 5:
                for (int dir = 0; dir < this.frames.length; dir++) {
                    this.frames[dir] = GfxUtil.readShorts(119);
                }
                break;
            case 6:
                for (int dir = 0; dir < this.frames.length; dir++) {
                    this.frames[dir] = GfxUtil.readShorts(120);
                }
                break;
            case 7:
                for (int dir = 0; dir < this.frames.length; dir++) {
                    this.frames[dir] = GfxUtil.readShorts(121);
                }
                break;
            case 8:
                for (int dir = 0; dir < this.frames.length; dir++) {
                    this.frames[dir] = GfxUtil.readShorts(146);
                }
                break;
            case 9:
                for (int dir = 0; dir < this.frames.length; dir++) {
                    this.frames[dir] = GfxUtil.readShorts(147);
                }
                break;
            // Types 10, 11 and 12 read a separate id for each of the eight directions.
            case 10:
                this.frames[0] = GfxUtil.readShorts(122);
                this.frames[1] = GfxUtil.readShorts(123);
                this.frames[2] = GfxUtil.readShorts(124);
                this.frames[3] = GfxUtil.readShorts(125);
                this.frames[4] = GfxUtil.readShorts(126);
                this.frames[5] = GfxUtil.readShorts(127);
                this.frames[6] = GfxUtil.readShorts(128);
                this.frames[7] = GfxUtil.readShorts(129);
                break;
            case 11:
                this.frames[0] = GfxUtil.readShorts(130);
                this.frames[1] = GfxUtil.readShorts(131);
                this.frames[2] = GfxUtil.readShorts(132);
                this.frames[3] = GfxUtil.readShorts(133);
                this.frames[4] = GfxUtil.readShorts(134);
                this.frames[5] = GfxUtil.readShorts(135);
                this.frames[6] = GfxUtil.readShorts(136);
                this.frames[7] = GfxUtil.readShorts(137);
                break;
            case 12:
                this.frames[0] = GfxUtil.readShorts(138);
                this.frames[1] = GfxUtil.readShorts(139);
                this.frames[2] = GfxUtil.readShorts(140);
                this.frames[3] = GfxUtil.readShorts(141);
                this.frames[4] = GfxUtil.readShorts(142);
                this.frames[5] = GfxUtil.readShorts(143);
                this.frames[6] = GfxUtil.readShorts(144);
                this.frames[7] = GfxUtil.readShorts(145);
                break;
            case 13:
                for (int dir = 0; dir < this.frames.length; dir++) {
                    this.frames[dir] = GfxUtil.readShorts(45);
                }
                break;
            case 14:
                for (int dir = 0; dir < this.frames.length; dir++) {
                    this.frames[dir] = GfxUtil.readShorts(50);
                }
                break;
            case 15:
                for (int dir = 0; dir < this.frames.length; dir++) {
                    this.frames[dir] = GfxUtil.readShorts(58);
                }
                break;
            case 16:
                for (int dir = 0; dir < this.frames.length; dir++) {
                    this.frames[dir] = GfxUtil.readShorts(93);
                }
                break;
            case 17:
                for (int dir = 0; dir < this.frames.length; dir++) {
                    this.frames[dir] = GfxUtil.readShorts(92);
                }
                break;
            case 18:
                for (int dir = 0; dir < this.frames.length; dir++) {
                    this.frames[dir] = GfxUtil.readShorts(106);
                }
                break;
            case 19:
                for (int dir = 0; dir < this.frames.length; dir++) {
                    this.frames[dir] = GfxUtil.readShorts(27);
                }
                break;
            case 20:
                for (int dir = 0; dir < this.frames.length; dir++) {
                    this.frames[dir] = GfxUtil.readShorts(28);
                }
                break;
            case 21:
                for (int dir = 0; dir < this.frames.length; dir++) {
                    this.frames[dir] = GfxUtil.readShorts(29);
                }
                break;
            case 22:
                for (int dir = 0; dir < this.frames.length; dir++) {
                    this.frames[dir] = GfxUtil.readShorts(30);
                }
                break;
            // Types 23 and 24 use four ids and repeat them, so directions 4 to 7 show the same
            // frames as 0 to 3.
            case 23:
                this.frames[0] = GfxUtil.readShorts(64);
                this.frames[1] = GfxUtil.readShorts(66);
                this.frames[2] = GfxUtil.readShorts(68);
                this.frames[3] = GfxUtil.readShorts(70);
                this.frames[4] = GfxUtil.readShorts(64);
                this.frames[5] = GfxUtil.readShorts(66);
                this.frames[6] = GfxUtil.readShorts(68);
                this.frames[7] = GfxUtil.readShorts(70);
                break;
            case 24:
                this.frames[0] = GfxUtil.readShorts(72);
                this.frames[1] = GfxUtil.readShorts(74);
                this.frames[2] = GfxUtil.readShorts(76);
                this.frames[3] = GfxUtil.readShorts(79);
                this.frames[4] = GfxUtil.readShorts(72);
                this.frames[5] = GfxUtil.readShorts(74);
                this.frames[6] = GfxUtil.readShorts(76);
                this.frames[7] = GfxUtil.readShorts(79);
                break;
            case 25:
                for (int dir = 0; dir < this.frames.length; dir++) {
                    this.frames[dir] = GfxUtil.readShorts(80);
                }
                break;
            case 26:
                for (int dir = 0; dir < this.frames.length; dir++) {
                    this.frames[dir] = GfxUtil.readShorts(95);
                }
                break;
            case 27:
                for (int dir = 0; dir < this.frames.length; dir++) {
                    this.frames[dir] = GfxUtil.readShorts(96);
                }
                break;
            case 28:
                for (int dir = 0; dir < this.frames.length; dir++) {
                    this.frames[dir] = GfxUtil.readShorts(98);
                }
                break;
            case 29:
                for (int dir = 0; dir < this.frames.length; dir++) {
                    this.frames[dir] = GfxUtil.readShorts(211);
                }
                break;
            // Like type 23, four ids repeated over the two halves, here read in descending order.
            case 30:
                this.frames[0] = GfxUtil.readShorts(217);
                this.frames[1] = GfxUtil.readShorts(216);
                this.frames[2] = GfxUtil.readShorts(215);
                this.frames[3] = GfxUtil.readShorts(214);
                this.frames[4] = GfxUtil.readShorts(217);
                this.frames[5] = GfxUtil.readShorts(216);
                this.frames[6] = GfxUtil.readShorts(215);
                this.frames[7] = GfxUtil.readShorts(214);
                break;
            // Type 31 reads eight separate ids, one per direction.
            case 31:
                this.frames[0] = GfxUtil.readShorts(233);
                this.frames[1] = GfxUtil.readShorts(232);
                this.frames[2] = GfxUtil.readShorts(231);
                this.frames[3] = GfxUtil.readShorts(229);
                this.frames[4] = GfxUtil.readShorts(230);
                this.frames[5] = GfxUtil.readShorts(228);
                this.frames[6] = GfxUtil.readShorts(227);
                this.frames[7] = GfxUtil.readShorts(226);
                break;
            case 32:
                for (int dir = 0; dir < this.frames.length; dir++) {
                    this.frames[dir] = GfxUtil.readShorts(184);
                }
                break;
            case 33:
                for (int dir = 0; dir < this.frames.length; dir++) {
                    this.frames[dir] = GfxUtil.readShorts(186);
                }
                break;
            case 34:
                for (int dir = 0; dir < this.frames.length; dir++) {
                    this.frames[dir] = GfxUtil.readShorts(187);
                }
                break;
            case 35:
                for (int dir = 0; dir < this.frames.length; dir++) {
                    this.frames[dir] = GfxUtil.readShorts(437);
                }
                break;
            // Types 36 and 37 repeat four ids across both halves of the direction range, as type
            // 23 does.
            case 36:
                this.frames[0] = GfxUtil.readShorts(432);
                this.frames[1] = GfxUtil.readShorts(433);
                this.frames[2] = GfxUtil.readShorts(434);
                this.frames[3] = GfxUtil.readShorts(435);
                this.frames[4] = GfxUtil.readShorts(432);
                this.frames[5] = GfxUtil.readShorts(433);
                this.frames[6] = GfxUtil.readShorts(434);
                this.frames[7] = GfxUtil.readShorts(435);
                break;
            case 37:
                this.frames[0] = GfxUtil.readShorts(428);
                this.frames[1] = GfxUtil.readShorts(429);
                this.frames[2] = GfxUtil.readShorts(430);
                this.frames[3] = GfxUtil.readShorts(431);
                this.frames[4] = GfxUtil.readShorts(428);
                this.frames[5] = GfxUtil.readShorts(429);
                this.frames[6] = GfxUtil.readShorts(430);
                this.frames[7] = GfxUtil.readShorts(431);
                break;
            case 38:
                for (int dir = 0; dir < this.frames.length; dir++) {
                    this.frames[dir] = GfxUtil.readShorts(436);
                }
                break;
            case 39:
                for (int dir = 0; dir < this.frames.length; dir++) {
                    this.frames[dir] = GfxUtil.readShorts(459);
                }
                break;
            case 40:
                for (int dir = 0; dir < this.frames.length; dir++) {
                    this.frames[dir] = GfxUtil.readShorts(460);
                }
                break;
            case 41:
                for (int dir = 0; dir < this.frames.length; dir++) {
                    this.frames[dir] = GfxUtil.readShorts(461);
                }
                break;
            case 42:
                for (int dir = 0; dir < this.frames.length; dir++) {
                    this.frames[dir] = GfxUtil.readShorts(476);
                }
                break;
            case 43:
                for (int dir = 0; dir < this.frames.length; dir++) {
                    this.frames[dir] = GfxUtil.readShorts(191);
                }
                break;
        }
        // Runs for every type, including unmatched ones, so sequence is always loaded once
        // loadFrames has run.
        this.sequence = GfxUtil.readShorts(189);
    }
}
