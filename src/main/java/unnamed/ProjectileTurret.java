/*
 * Moves a turret around its parent while its owner is alive and fires volleys of pooled TrailActor
 * shots at an on-screen target. Once the owner enters state 2 or 3, it plays frameIdsB once and
 * ends in state 3. The owner decides its lifetime, while the parent decides its position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ProjectileTurret extends Sprite {

    private Actor owner;

    private int fireCounter;

    private int shotDamage;

    private int spawnY;

    private int spawnSpacing;

    private int shotsPerVolley;

    private int shotLife;

    /**
     * Grows by one each tick up to maxShots and feeds the offset from the parent.
     */
    private int shotCount;

    private int maxShots;

    /**
     * Raised by moveStep every tick and passed as the second argument of Angles.offsetX and
     * offsetY.
     */
    private int shotInterval;
    
    private int moveStep = 10;

    /**
     * A volley fires every fireRate+1 ticks. With a fireRate of 5, the counter climbs to 5 and the
     * sixth tick fires.
     */
    private int fireRate;

    private short[] frameIdsA;

    private short[] frameIdsB;

    private int frameIndex;

    public ProjectileTurret(Actor owner, int maxShots, int shotInterval, int fireRate, int damage, int y, int spacing, int volley, int life) {
        this.maxShots = maxShots;
        this.shotInterval = shotInterval;
        this.fireRate = fireRate;

        loadFrames();

        this.owner = owner;

        this.shotDamage = damage;

        this.spawnY = y;

        this.spawnSpacing = spacing;

        this.shotsPerVolley = volley;

        this.shotLife = life;
    }

    public final void draw(Graphics g, int xOffset, int yOffset) {

        switch (state) {
            case 1: {
                GfxUtil.drawFrame(g, frameIdsA[frameIndex], FixedMath.toInt(posX) + xOffset, FixedMath.toInt(posY) + yOffset);
                break;
            }
            case 2: {
                GfxUtil.drawFrame(g, frameIdsB[frameIndex], FixedMath.toInt(posX) + xOffset, FixedMath.toInt(posY) + yOffset);
                break;
            }
        }
    }

    public final void start() {
        state = 1;
        frameIndex = 0;

        fireCounter = 0;
    }

    public final void die() {
        state = 2;

        frameIndex = 0;
    }

    public final void update() {
        switch (state) {
            case 1: {
                // The owner's state is checked every tick, so the turret dies on the first tick
                // after its owner starts dying.
                if (owner.state != 2 && owner.state != 3) {
                    if (shotCount < maxShots) {
                        shotCount++;
                    }
                    
                    shotInterval += moveStep;
                    
                    // circle around the parent
                    posX = FixedMath.add(Angles.offsetX(FixedMath.fromInt(shotCount), shotInterval), parent.posX);
                    posY = FixedMath.add(Angles.offsetY(FixedMath.fromInt(shotCount), shotInterval), parent.posY);

                    if (fireCounter < fireRate) {
                        fireCounter++;
                    } else {
                        fireCounter = 0;

                        // Each shot's fourth argument grows by spawnSpacing. With spawnY 80,
                        // spacing 10 and a volley of 3, the shots get 80, 90 and 100.
                        for (int i = 0; i < shotsPerVolley; i++) {
                            TrailActor bullet = StageManager.getInstance().obtainParticle(true);
                            bullet.setPositionAndVelocity(posX, posY, shotDamage, spawnY + spawnSpacing * i);
                            bullet.setHeading(0, shotLife);

                            // Each shot is pointed at whatever target StageManager reports at fire
                            // time.
                            bullet.setParent(StageManager.getInstance().findOnScreenTarget());

                            bullet.start();
                        }
                    }

                    frameIndex = (++frameIndex % frameIdsA.length);
                } else {
                    die();
                }

                break;
            }
            case 2: {
                // The ending animation plays once. One update after its last frame, the turret
                // reaches state 3.
                if (frameIndex < frameIdsB.length - 1) {
                    frameIndex++;
                } else {
                    state = 3;
                }
                break;
            }
        }
    }

    /**
     * Only the children fire here. The volley timing in update is unaffected.
     */
    public final void attack() {
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                children[i].fire();
            }
        }
    }

    public final void loadFrames() {
        frameIdsA = GfxUtil.loadFrameIds(107);

        frameIdsB = GfxUtil.loadFrameIds(189);
    }

    public final FrameData[] getCollisionPoints(int camY) {
        // Every state except dying gets points from frameIdsA, including before start and after
        // finishing.
        if (state != 2) {
            return Actor.findPoints(frameIdsA[frameIndex], camY);
        }

        return null;
    }

    public final short getCurrentFrame() {
        if (state == 1) {
            return frameIdsA[frameIndex];
        } else if (state == 2) {
            return frameIdsB[frameIndex];
        }

        // Returns -1 outside states 1 and 2.
        return -1;
    }
}
