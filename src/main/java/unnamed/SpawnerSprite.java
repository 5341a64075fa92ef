/*
 * Drives a moving sprite that, in state 1, clones its template sprites into the stage as enemies
 * at a fixed interval, and on death plays its ending animation at six random offsets. Frames load
 * in the constructor; each clone takes its template's position and velocity, not the spawner's.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class SpawnerSprite extends Sprite {

	private Sprite[] spawnTemplates;
    private int spawnDelay;
	private int spawnCounter;
	private short[] goalFrames;   
    private int particleIndex;
	private FrameData[] offsets;
    private int offsetIndex;
	private int frameIndex;
    private short[][] frames;
	
	public SpawnerSprite(Sprite[] sprites, int delay) {
		this.spawnTemplates = sprites;
		this.spawnDelay = delay;
		loadFrames();
		offsets = new FrameData[6];
		Random random = new Random();
		for (int i = 0; i < offsets.length; i++) {
			// The remainder keeps the sign of nextInt, so each offset lies in -29 to 29.
			int x = random.nextInt()%30;
			int y = random.nextInt()%30;
			offsets[i] = new FrameData(x,y);
		}
	}
	
	public final void draw(final Graphics g, final int viewX, final int viewY) {
		switch (state) {
		case 1:
			GfxUtil.drawFrame(g, frames[angle][frameIndex],
					viewX + FixedMath.toInt(posX), viewY
							+ FixedMath.toInt(posY));
			break;
		case 2:
		    GfxUtil.drawFrame(g, frames[angle][frameIndex],
				viewX + FixedMath.toInt(posX), viewY + FixedMath.toInt(posY));
			if (particleIndex < goalFrames.length)
			GfxUtil.drawFrame(g, goalFrames[particleIndex], 
			    viewX + FixedMath.toInt(posX) + offsets[offsetIndex].x, viewY + FixedMath.toInt(posY) + offsets[offsetIndex].y);
			break;
		default:
			break;
		}
	}

	public final void start() {
		state = 1;
		frameIndex = 0;
	}

	public final void die() {
		state = 2;
		offsetIndex = 0;
		particleIndex = 0;
	}

	public final void update() {
		switch (state) {
		case 1:
			move();			
			frameIndex = (frameIndex + 1) % frames[angle].length;
            // A spawn happens every spawnDelay + 1 updates: with delay 3 the counter reaches 3
            // over three updates and the fourth spawns and resets it; delay 0 spawns every update.
            if (spawnCounter < spawnDelay) {
	            spawnCounter++;
			} else {
			    spawnCounter = 0;
			    for (int i = 0; i < spawnTemplates.length; i++) {
                    // Each clone loads its own frames and is started before StageManager receives
                    // it.
                    Sprite spawned = (Sprite) spawnTemplates[i].copy();
					spawned.loadFrames();
					spawned.setPosition(spawnTemplates[i].posX, spawnTemplates[i].posY);
					spawned.setVelocity(spawnTemplates[i].velocityX, spawnTemplates[i].velocityY);
					spawned.start();
					StageManager.getInstance().addEnemy(spawned, false);
                }
			}
			break;
		case 2:
			frameIndex = ++frameIndex % frames[angle].length;
			// particleIndex runs one past the last goal frame, an update with no particle drawn,
			// then restarts at the next offset; after the sixth offset the sprite reaches state 3.
			// The body keeps animating meanwhile.
			if (particleIndex < goalFrames.length) {
			    particleIndex++;
			} else {
			    if (offsetIndex < offsets.length-1) {
				particleIndex = 0;
				offsetIndex++;
			    } else {
				state = 3;
			    }
			}
			break;
		default:
			break;
		}
	}

	public final void attack() {
		if (children != null) {
			for (int i = 0; i < children.length; i++)
				children[i].fire();
		}
	}

	public final void loadFrames() {
		// Slots 0, 1 and 7 share one set and slots 2 to 6 another.
		frames = new short[8][];
		frames[0] = GfxUtil.loadFrame(426);
		frames[1] = GfxUtil.loadFrame(426);
		frames[2] = GfxUtil.loadFrame(427);
		frames[3] = GfxUtil.loadFrame(427);
		frames[4] = GfxUtil.loadFrame(427);
		frames[5] = GfxUtil.loadFrame(427);
		frames[6] = GfxUtil.loadFrame(427);
		frames[7] = GfxUtil.loadFrame(426);		
		goalFrames = GfxUtil.loadFrame(190);
	}

	public final FrameData[] getCollisionPoints(final int facingRight) {
		if (state == 1) {
			return findPoints(frames[angle][frameIndex], facingRight);
		}
		return null;
	}

	public final short getCurrentFrame() {
		return frames[angle][frameIndex];
	}
	
}
