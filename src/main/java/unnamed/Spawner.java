/*
 * A spawner that alternates between an idle loop and an opening animation, during which it
 * releases each entry of spawnTemplates in turn at its own position. In state 1, update moves it,
 * loops frames for frameDelay + 1 updates, then plays altFrames forward, spawns, and plays them
 * back before returning to the loop. die enters state 2, which plays extraFrames over frame 0 and
 * then waits on every entry of actors before setting state 3.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Spawner extends Sprite {
	private short[] frames, extraFrames, altFrames;
	private int extraIndex, frameIndex;
	private boolean useAltFrames = false, reversing = false;
	public EnemySprite[] actors;
	private Sprite[] spawnTemplates;
	private int spawnIndex = 0, spawnTimer, spawnInterval, frameTimer, frameDelay;

	public Spawner(Sprite[] spawnTemplates, int frameDelay, int spawnInterval) {
		this.spawnTemplates = spawnTemplates;
		this.frameDelay = frameDelay;
		this.spawnInterval = spawnInterval;
		loadFrames();
	}

	public final void draw(Graphics g, int mapX, int mapY) {
		switch (state) {
			case 1:
				if (useAltFrames)
					GfxUtil.drawFrame(g, altFrames[frameIndex],
						mapX + FixedMath.toInt(posX), mapY + FixedMath.toInt(posY));
				else
					GfxUtil.drawFrame(g, frames[frameIndex],
						mapX + FixedMath.toInt(posX), mapY + FixedMath.toInt(posY));
				break;
			case 2:
				GfxUtil.drawFrame(g, frames[frameIndex],
					mapX + FixedMath.toInt(posX), mapY + FixedMath.toInt(posY));
				if (extraIndex < extraFrames.length)
					GfxUtil.drawFrame(g, extraFrames[extraIndex],
						mapX + FixedMath.toInt(posX), mapY + FixedMath.toInt(posY));
				break;
		}
	}

	public final void start() {
		state = 1;
		frameIndex = 0;
		useAltFrames = false;
		reversing = false;
		spawnIndex = 0;
		// Starting the timer at spawnInterval lets the first template spawn as soon as the opening
		// animation reaches its last frame.
		spawnTimer = spawnInterval;
	}

	public final void die() {
		state = 2;
		extraIndex = 0;
		frameIndex = 0;
	}

	public final void update() {
		switch (state) {
			case 1:
				move();
				if (useAltFrames) {
					if (!reversing) {
						if (frameIndex < altFrames.length - 1) { // play until the last frame
							++frameIndex;
						} else if (spawnIndex < spawnTemplates.length) {
							// Later spawns wait spawnInterval + 1 updates each: with three
							// templates and interval 4, spawns happen on updates 1, 6 and 11 after
							// the last frame.
							if (spawnTimer < spawnInterval) {
								++spawnTimer;
							} else {
								spawnTimer = 0;
								Sprite spawn = (Sprite)(spawnTemplates[spawnIndex].copy());
								spawn.loadFrames();
								// Unlike Enemy, the spawn takes posX and posY directly, with no
								// camera adjustment.
								spawn.setPosition(posX, posY);
								spawn.setVelocity(spawnTemplates[spawnIndex].velocityX,
									spawnTemplates[spawnIndex].velocityY);
								spawn.start();
								StageManager.getInstance().addEnemy(spawn, false);
								++spawnIndex;
							}
						} else {
							// Resets the spawn state for the next cycle before the animation plays
							// back.
							spawnTimer = spawnInterval;
							spawnIndex = 0;
							reversing = true;
						}
					} else {
						if (frameIndex > 0) { // play in reverse until the first frame
							--frameIndex;
						} else {
							useAltFrames = false;
							reversing = false;
						}
					}
				} else {
					frameIndex = ++frameIndex % frames.length; // loop frames
					// When frameTimer reaches frameDelay the idle loop ends, and frameIndex is
					// reset so altFrames start from their first frame.
					if (frameTimer < frameDelay) {
						++frameTimer;
					} else {
						frameTimer = 0;
						frameIndex = 0;
						useAltFrames = true;
						reversing = false;
					}
				}
				break;
			case 2:
				if (extraIndex < extraFrames.length) {
					++extraIndex;
				} else { // once the extra frames are done, wait for all actors to finish
					boolean allFinished = true;
					// Stops at the first unfinished actor; actors must be assigned by this point,
					// and each entry must answer isFinished.
					for (int i = 0; i < actors.length && allFinished; ++i)
						if (!actors[i].isFinished()) allFinished = false;
					if (allFinished) { // all actors report finished
						for (int i = 0; i < actors.length; ++i) // clean up actors
							actors[i].finish();
						state = 3;
					}
				}
				break;
		}
	}

	public final void attack() {
	}

	public final void loadFrames() {
		frames = GfxUtil.loadShorts(416);
		extraFrames = GfxUtil.loadShorts(190);
		altFrames = GfxUtil.loadShorts(409);
	}

	public final FrameData[] getCollisionPoints(int hitSpanIndex) {
		return null;
	}

	public final short getCurrentFrame() {
		// Picks the frame list by useAltFrames alone, regardless of state.
		if (useAltFrames) return altFrames[frameIndex];
		else return frames[frameIndex];
	}
}
