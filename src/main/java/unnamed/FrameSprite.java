/*
 * Drives a moving sprite with one looping frame set and a one-shot ending animation. loadFrames
 * must run before start; in state 1 each update moves and advances the loop, die starts the ending
 * set in state 2, and after its last frame state 3 drops both sets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FrameSprite extends Sprite {

	private short[] goalFrames;   
	private int frameIndex;
    private short[] frames;
	
	public FrameSprite() {
		typeId = 6;
	}
	
	public final void draw(final Graphics g, final int viewX, final int viewY) {
		switch (state) {
		case 1:
			GfxUtil.drawFrame(g, frames[frameIndex],
					viewX + FixedMath.toInt(posX), viewY
							+ FixedMath.toInt(posY));
			break;
		case 2:
		    GfxUtil.drawFrame(g, goalFrames[frameIndex],
				viewX + FixedMath.toInt(posX), viewY + FixedMath.toInt(posY));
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
		frameIndex = 0;
	}

	public final void update() {
		switch (state) {
		case 1:
			move();			
			// Pre-increments and wraps: with 4 frames, index 3 returns to 0.
			frameIndex = ++frameIndex % frames.length;
			break;
		case 2:
			// Holds on the last goal frame for no extra update: reaching it, the next call sets
			// state 3.
			if (frameIndex < goalFrames.length-1) {
			    frameIndex++;
			} else {
			    state = 3;
			    releaseFrames();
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
		frames = GfxUtil.loadFrame(49);
		goalFrames = GfxUtil.loadFrame(190);
	}
	
	private void releaseFrames() {
		frames = null;
		goalFrames = null;
	}

	/**
	 * Uses the normal set in every state except 2, which gives null.
	 */
	public final FrameData[] getCollisionPoints(final int facingRight) {
		if (state != 2) {
			return findPoints(frames[frameIndex], facingRight);
		}
		return null;
	}

	public final short getCurrentFrame() {
		if (state != 2) {
		    return frames[frameIndex];
		}
		return goalFrames[frameIndex];
	}

}
