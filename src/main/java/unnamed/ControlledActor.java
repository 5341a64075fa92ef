/*
 * Holds the state of a player-steered sprite. Energy picks the active child set from the frames
 * table. A timer raises level up to 3. Eight direction methods set velocity from angle, used as
 * straight speed, and direction, used as the per-axis diagonal component that setAngle derives.
 * Each move call applies the behavior, moves, clamps to the screen, updates children, drains
 * energy and advances the timer. setFrames must run before any energy change, because setFrame
 * indexes frames.
 */
package unnamed;

public abstract class ControlledActor extends Sprite {

    public ChildSprite[][] frames;

    public int angle;

    public int direction;

    // center to border
    public int halfWidth;

    // center to border
    public int halfHeight;

    public int speedLimit = 60;

    public static int STEP = FixedMath.fromInt(10);

    public int level = 0;

    public int childSetIndex = 0;

    public int timer = 0;

    public int timerStep = 2;

    public int timerLimit = 400;

    public int energy = 0;

    public int maxEnergy = 2400;

    public int energyCost = 3;

    public String recoverRate = "0.33";

    public abstract void onReady();

    /**
     * Swaps the active children to row p of frames. No range check is made, so p must be a valid
     * row.
     */
    private void setFrame(int p) {
        childSetIndex = p;

        children = frames[childSetIndex];
    }

    public final void addEnergy(int p) {
        if (energy + p <= maxEnergy) {
            this.energy += p;
        } else {
            this.energy = maxEnergy;
        }

        // Row equals the energy ratio divided by 0.33, rounded by toInt. Full energy gives 3.03,
        // so row 3, and 1200 of 2400 gives 1.52, so row 2. frames therefore needs rows 0 to 3.
        setFrame(FixedMath.toInt(FixedMath.divide(getEnergyRatio(), FixedMath.parse(recoverRate))));
    }

    public final int getEnergyRatio() {
        return FixedMath.divide(FixedMath.fromInt(energy), FixedMath.fromInt(maxEnergy));
    }

    public final void consumeEnergy() {
        // Energy is clamped at 0, never negative. At a cost of 3 per move, a full 2400 lasts 800
        // move calls.
        if (energy - energyCost >= 0) {
            energy -= energyCost;
        } else {
            energy = 0;
        }

        setFrame(FixedMath.toInt(FixedMath.divide(getEnergyRatio(), FixedMath.parse(recoverRate))));
    }

    public final int getTimerRatio() {
        return FixedMath.divide(FixedMath.fromInt(timer), FixedMath.fromInt(timerLimit));
    }

    public final void advanceTimer() {
        // At the default step of 2 and limit of 400, a level is gained every 200 calls. Once level
        // reaches 3, the timer stops advancing.
        if (level < 3) {
            timer += timerStep;
        } else {
            return;
        }

        // The loop subtracts instead of resetting, so surplus carries over and a large step can
        // raise several levels at once.
        while (timer >= timerLimit) {
            timer -= timerLimit;

            advanceLevel();
        }
    }

    public final void advanceLevel() {
        if (level < 3) {
            level += 1;
        } else {
            return;
        }
    }

    public final void setFrames(ChildSprite[][] frames) {
        this.frames = frames;

        for (int i = 0; i < this.frames.length; i++) {
            for (int j = 0; j < this.frames[i].length; j++) {
                // Each child gets this actor as owner and is armed before it can become the active
                // set.
                this.frames[i][j].owner = this;
                this.frames[i][j].arm();
            }
        }
    }

    public final void move() {
        if (this.behavior != null) {
            this.behavior.apply();
        }

            posX = FixedMath.add(posX, velocityX);
            posY = FixedMath.add(posY, velocityY);

            // bounds check, left, right, top, bottom.
            if (FixedMath.toInt(posX) - halfWidth < 0) {
                posX = FixedMath.fromInt(halfWidth);
            } else if ((FixedMath.toInt(posX) + halfWidth) > Screen.width) {
                posX = FixedMath.fromInt(Screen.width - halfWidth);
            }

            if (FixedMath.toInt(posY) - halfHeight < 0) {
                posY = FixedMath.fromInt(halfHeight);
            } else if ((FixedMath.toInt(posY) + halfHeight) > Screen.height) {
                posY = FixedMath.fromInt(Screen.height - halfHeight);
            }

        if (this.children != null) {
            for (int i = 0; i < this.children.length; i++) {
                this.children[i].update();
            }
        }
        
        // Energy is drained and the timer advanced on every move, after the children update.
        consumeEnergy();

        advanceTimer();
    }

    public final void moveUp() {
        // Screen Y grows downward, so moving up uses a negative angle on Y.
        setVelocity(FixedMath.fromInt(0), FixedMath.multiply(FixedMath.fromInt(-1), angle));
    }

    public final void moveDiagonalUpRight() {
        setVelocity(direction,  FixedMath.multiply(FixedMath.fromInt(-1), direction));
    }

    public final void moveRight() {
        setVelocity(angle, FixedMath.fromInt(0));
    }

    public final void moveDiagonalDownRight() {
        setVelocity(direction, direction);
    }

    public final void moveDown() {
        setVelocity(FixedMath.fromInt(0), angle);
    }

    public final void moveDiagonalDownLeft() {
        setVelocity(FixedMath.multiply(FixedMath.fromInt(-1), direction), direction);
    }

    public final void moveLeft() {
        setVelocity(FixedMath.multiply(FixedMath.fromInt(-1), angle), FixedMath.fromInt(0));
    }

    public final void moveDiagonalUpLeft() {
        setVelocity(FixedMath.multiply(FixedMath.fromInt(-1), direction),  FixedMath.multiply(FixedMath.fromInt(-1), direction));
    }

    /**
     * angle must be set before any move method, since they all read angle or direction.
     */
    public final void setAngle(int angle) {
        this.angle = angle;
        
        // component used for diagonal moves
        direction = Angles.offsetX(angle, 45);
    }

    public abstract void onIdle();

    public abstract void onWalk();

    public abstract void onHit();
}
