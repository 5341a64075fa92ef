/*
 * A stationary enemy that turns to face its target and attacks in one of two ways, chosen by
 * sequence. sequence indexes static frame tables that loadSharedFrames must fill before any
 * instance is drawn or updated. In state 1, update picks one of eight facings and advances the
 * idle or attack animation. For sequence 6, it spawns copies of spawnTemplates one by one after a
 * cooldown; sequences other than 5 and 6 forward update and fire to their children. die switches
 * to state 2, a death overlay over looping icon frames, and checkBounds sets state 3 once the
 * enemy is far off screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Enemy extends Actor {
	/**
	 * Selects the row of the frame tables, 0 to 7; setup sets 6, the spawning behavior.
	 */
	public int sequence;
	private static short[][][] idleFrames, attackFrames;
	private static short[] pauseFrames;
	private static short[][] iconFrames;
	/**
	 * pauseIndex runs through the death overlay, frameIndex indexes the current animation, and
	 * directionIndex is 0 to 7 for the eight facings.
	 */
	private int pauseIndex, frameIndex, directionIndex;
	private boolean attacking = false;
	private Sprite[] spawnTemplates;
	/**
	 * cooldownTimer counts idle updates up to cooldownMax before an automatic attack; shotTimer
	 * counts up to shotDelay between spawns; shotCount is how many templates this attack has
	 * spawned.
	 */
	private int cooldownTimer, cooldownMax, shotDelay, shotTimer, shotCount;

	public final void setup(Sprite[] spawnTemplates, int cooldownMax, int shotDelay) {
		this.shotDelay = shotDelay;
		this.cooldownMax = cooldownMax;
		this.spawnTemplates = spawnTemplates;
		sequence = 6;
	}

	public final void setX(int x) {
		dirX = x;
	}

	public final void draw(Graphics g, int mapX, int mapY) {
		switch (state) {
			case 1:
				if (attacking)
					GfxUtil.drawFrame(g, attackFrames[sequence][directionIndex][frameIndex],
						mapX + FixedMath.toInt(posX), mapY + FixedMath.toInt(posY));
				else
					GfxUtil.drawFrame(g, idleFrames[sequence][directionIndex][frameIndex],
						mapX + FixedMath.toInt(posX), mapY + FixedMath.toInt(posY));
				break;
			case 2:
				// The overlay is drawn first, so the icon frame drawn after it lands on top.
				if (pauseIndex < pauseFrames.length) {
					GfxUtil.drawFrame(g, pauseFrames[pauseIndex],
						mapX + FixedMath.toInt(posX), mapY + FixedMath.toInt(posY));
				}
				GfxUtil.drawFrame(g, iconFrames[sequence][frameIndex],
					mapX + FixedMath.toInt(posX), mapY + FixedMath.toInt(posY));
				break;
		}
	}

	public final void start() {
		state = 1;
		attacking = false;
		frameIndex = 0;
		directionIndex = 4;
	}

	public final void die() {
		state = 2;
		frameIndex = 0;
		pauseIndex = 0;
	}

	public final void update() {
		switch (state) {
			case 1:
				if (parent != null) {
					// Only the enemy's own position has the camera offsets removed before the
					// angle to the parent is measured.
					int vY = FixedMath.subtract(parent.posY,
						FixedMath.subtract(posY, LevelScreen.scrollOffset));
					int vX = FixedMath.subtract(parent.posX,
						FixedMath.subtract(posX, FixedMath.fromInt(LevelScreen.cameraX)));
					int angle = Angles.angleBetween(vY, vX);
					// Splits the angle into 45-degree sectors shifted by two and wrapped at 8:
					// angle 90 gives 2 + 2 = 4, and angle 270 gives 8, which wraps to 0.
					directionIndex = 2 + (angle / 45);
					directionIndex = directionIndex % 8;
				} else {
					directionIndex = 4;
				}
				// Sequences other than 5 and 6 drive their children on every update. Sequence 6
				// attacks on its own cooldown, while sequence 5 does neither here and attacks only
				// through an outside call to attack.
				if (sequence != 6 && sequence != 5) {
					if (children != null) {
						for (int i = 0; i < children.length; ++i) {
							children[i].update();
						}
					}
				} else if (sequence == 6 && !attacking) {
					// With cooldownMax 30, the attack starts on the 31st idle update and the timer
					// restarts from 0.
					if (cooldownTimer < cooldownMax) {
						++cooldownTimer;
					} else {
						attack();
						cooldownTimer = 0;
					}
				}
				if (attacking) {
					if (sequence != 6) {
						// Non-spawning sequences play the attack once, make every child fire on
						// the last frame, and then return to idle at frame 0.
						if (frameIndex < attackFrames[sequence][directionIndex].length - 1) {
							++frameIndex;
						} else {
							if (children != null) {
								for (int i = 0; i < children.length; ++i) {
									children[i].fire();
								}
							}
							attacking = false;
							frameIndex = 0;
						}
					} else {
						if (shotCount < spawnTemplates.length) {
							// The attack animation plays to its last frame before any shot. After
							// the first shot, each later shot waits shotDelay + 1 updates.
							if (frameIndex < attackFrames[sequence][directionIndex].length - 1) {
								++frameIndex;
							} else if (shotTimer < shotDelay) {
								++shotTimer;
							} else {
								shotTimer = 0;
								// spawn enemy shot
								Sprite spawn = (Sprite)(spawnTemplates[shotCount].copy());
								spawn.loadFrames();
								// The shot is placed at the enemy's position minus the camera
								// offsets and takes the template's velocity.
								spawn.setPosition(FixedMath.subtract(posX, FixedMath.fromInt(LevelScreen.cameraX)),
									FixedMath.subtract(posY, LevelScreen.scrollOffset));
								spawn.setVelocity(spawnTemplates[shotCount].velocityX,
									spawnTemplates[shotCount].velocityY);
								spawn.start();
								StageManager.getInstance().addEnemy(spawn, false);
								++shotCount;
							}
						} else {
							// After the last shot, the attack animation rewinds to frame 0 before
							// the enemy goes idle and the shot count resets.
							if (frameIndex > 0) --frameIndex;
							else {
								shotCount = 0;
								attacking = false;
							}
						}
					}
				} else {
					// loop idle animation
					frameIndex = ++frameIndex % idleFrames[sequence][directionIndex].length;
				}
				break;
			case 2:
				if (pauseIndex < pauseFrames.length)
					++pauseIndex;
				frameIndex = ++frameIndex % iconFrames[sequence].length; // loop the icon frames
				break;
		}
	}

	public final void attack() {
		attacking = true;
		frameIndex = 0;
		// Preloading shotTimer with shotDelay makes the first spawn happen on the update after the
		// attack animation reaches its last frame.
		shotTimer = shotDelay;
		shotCount = 0;
	}

	public final void loadFrames() {
	}

	public static void loadSharedFrames() {
		// Tables are indexed by sequence, then direction. Sequences 2 and 3 load a resource per
		// direction; the other sequences repeat one resource for all eight directions.
		idleFrames = new short[8][8][];
		attackFrames = new short[8][8][];
		iconFrames = new short[8][];

		for (int i = 0; i < idleFrames[0].length; ++i)
			idleFrames[0][i] = GfxUtil.loadShorts(212);
		for (int i = 0; i < attackFrames[0].length; ++i)
			attackFrames[0][i] = GfxUtil.loadShorts(212);
		iconFrames[0] = GfxUtil.loadShorts(238);

		for (int i = 0; i < idleFrames[1].length; ++i)
			idleFrames[1][i] = GfxUtil.loadShorts(213);
		for (int i = 0; i < attackFrames[1].length; ++i)
			attackFrames[1][i] = GfxUtil.loadShorts(240);
		iconFrames[1] = GfxUtil.loadShorts(238);

		idleFrames[2][0] = GfxUtil.loadShorts(225);
		idleFrames[2][1] = GfxUtil.loadShorts(224);
		idleFrames[2][2] = GfxUtil.loadShorts(223);
		idleFrames[2][3] = GfxUtil.loadShorts(222);
		idleFrames[2][4] = GfxUtil.loadShorts(221);
		idleFrames[2][5] = GfxUtil.loadShorts(220);
		idleFrames[2][6] = GfxUtil.loadShorts(219);
		idleFrames[2][7] = GfxUtil.loadShorts(218);
		attackFrames[2][0] = GfxUtil.loadShorts(225);
		attackFrames[2][1] = GfxUtil.loadShorts(224);
		attackFrames[2][2] = GfxUtil.loadShorts(223);
		attackFrames[2][3] = GfxUtil.loadShorts(222);
		attackFrames[2][4] = GfxUtil.loadShorts(221);
		attackFrames[2][5] = GfxUtil.loadShorts(220);
		attackFrames[2][6] = GfxUtil.loadShorts(219);
		attackFrames[2][7] = GfxUtil.loadShorts(218);
		iconFrames[2] = GfxUtil.loadShorts(238);

		idleFrames[3][0] = GfxUtil.loadShorts(235);
		idleFrames[3][1] = GfxUtil.loadShorts(235);
		idleFrames[3][2] = GfxUtil.loadShorts(234);
		idleFrames[3][3] = GfxUtil.loadShorts(235);
		idleFrames[3][4] = GfxUtil.loadShorts(235);
		idleFrames[3][5] = GfxUtil.loadShorts(235);
		idleFrames[3][6] = GfxUtil.loadShorts(234);
		idleFrames[3][7] = GfxUtil.loadShorts(235);
		attackFrames[3][0] = GfxUtil.loadShorts(235);
		attackFrames[3][1] = GfxUtil.loadShorts(235);
		attackFrames[3][2] = GfxUtil.loadShorts(234);
		attackFrames[3][3] = GfxUtil.loadShorts(235);
		attackFrames[3][4] = GfxUtil.loadShorts(235);
		attackFrames[3][5] = GfxUtil.loadShorts(235);
		attackFrames[3][6] = GfxUtil.loadShorts(234);
		attackFrames[3][7] = GfxUtil.loadShorts(235);
		iconFrames[3] = GfxUtil.loadShorts(238);

		for (int i = 0; i < idleFrames[4].length; ++i)
			idleFrames[4][i] = GfxUtil.loadShorts(237);
		for (int i = 0; i < attackFrames[4].length; ++i)
			attackFrames[4][i] = GfxUtil.loadShorts(236);
		iconFrames[4] = GfxUtil.loadShorts(238);

		for (int i = 0; i < attackFrames[5].length; ++i)
			attackFrames[5][i] = GfxUtil.loadShorts(421);
		for (int i = 0; i < idleFrames[5].length; ++i)
			idleFrames[5][i] = GfxUtil.loadShorts(421);
		iconFrames[5] = GfxUtil.loadShorts(422);

		for (int i = 0; i < attackFrames[6].length; ++i)
			attackFrames[6][i] = GfxUtil.loadShorts(417);
		for (int i = 0; i < idleFrames[6].length; ++i)
			idleFrames[6][i] = GfxUtil.loadShorts(418);
		iconFrames[6] = GfxUtil.loadShorts(419);

		for (int i = 0; i < attackFrames[7].length; ++i)
			attackFrames[7][i] = GfxUtil.loadShorts(423);
		for (int i = 0; i < idleFrames[7].length; ++i)
			idleFrames[7][i] = GfxUtil.loadShorts(423);
		iconFrames[7] = GfxUtil.loadShorts(424);

		// The death overlay is shared by every sequence.
		pauseFrames = GfxUtil.loadShorts(190);
	}

	public final FrameData[] getCollisionPoints(int hitSpanIndex) {
		// Collision points come from the same frame that draw shows; enemies outside state 1 have
		// none.
		if (state == 1) {
			if (attacking)
				return Actor.findPoints(attackFrames[sequence][directionIndex][frameIndex], hitSpanIndex);
			else
				return Actor.findPoints(idleFrames[sequence][directionIndex][frameIndex], hitSpanIndex);
		} else
			return null;
	}

	public final short getCurrentFrame() {
		if (state == 1) {
			if (attacking)
				return attackFrames[sequence][directionIndex][frameIndex];
			else
				return idleFrames[sequence][directionIndex][frameIndex];
		} else if (state == 2) {
			return iconFrames[sequence][frameIndex];
		}
		// -1 signals that no frame applies outside states 1 and 2.
		return -1;
	}

	public final void checkBounds() {
		// The margin is 100 pixels beyond each screen edge, in camera-relative coordinates. For
		// example, on a 240-pixel-wide screen the enemy goes to state 3 once its x passes 340 or
		// drops below -100.
		if ((FixedMath.toInt(posX) - LevelScreen.cameraX < -100)
			|| (FixedMath.toInt(posX) - LevelScreen.cameraX > Screen.width + 100)
			|| (FixedMath.toInt(FixedMath.subtract(posY, LevelScreen.scrollOffset)) < -100)
			|| (FixedMath.toInt(FixedMath.subtract(posY, LevelScreen.scrollOffset)) > Screen.height + 100))
			state = 3;
	}
}
