/*
 * Drives a moving sprite with eight direction frame sets picked by angle, plus a one-shot ending
 * animation. loadFrames must run before start; state 1 moves and draws the direction frame, die
 * switches to state 2, and once the ending set has played state 3 drops both frame sets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EffectSprite extends Sprite {

	private short[][] frames;   
    private short[] goalFrames;
    private int frameIndex;
	
	public EffectSprite() {
	    frames = new short[8][];
		typeId = 12;
	}

	public final void draw(final Graphics g, final int x, final int y) {
		switch (state) {
		case 1:
			GfxUtil.drawFrame(g, frames[angle][frameIndex],
					x + FixedMath.toInt(posX), y
							+ FixedMath.toInt(posY));
			break;
		case 2:
			GfxUtil.drawFrame(g, goalFrames[frameIndex],
				x + FixedMath.toInt(posX), y + FixedMath.toInt(posY));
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

	/**
	 * Any state other than 2 only moves; frameIndex is not advanced here, so state 1 keeps showing
	 * the first frame of its direction set.
	 */
	public final void update() {
		if (state == 2) {
		    // E.g. with 3 goal frames, two updates show frames 1 and 2 and the third sets state 3.
		    if (frameIndex < goalFrames.length-1) {
	    	    frameIndex++;
    		} else {
		        state = 3;
			releaseFrames();
    		}
		} else {
		    move();
		}
	}

	public final void attack() {
		if (children != null) {
			for (int i = 0; i < children.length; i++)
				children[i].fire();
		}
	}

	public final void loadFrames() {
		frames[0] = GfxUtil.loadFrame(156);
		frames[1] = GfxUtil.loadFrame(157);
		frames[2] = GfxUtil.loadFrame(158);
		frames[3] = GfxUtil.loadFrame(159);
		frames[4] = GfxUtil.loadFrame(160);
		frames[5] = GfxUtil.loadFrame(161);
		frames[6] = GfxUtil.loadFrame(162);
		frames[7] = GfxUtil.loadFrame(163);
		goalFrames = GfxUtil.loadFrame(190);
		frameIndex = 0;
	}

	private void releaseFrames() {
		frames = null;
		goalFrames = null;
	}

	/**
	 * Collision points exist only in state 1; other states give null.
	 */
	public final FrameData[] getCollisionPoints(final int facingRight) {
		if (state == 1) {
			return findPoints(frames[angle][frameIndex], facingRight);
		}
		return null;
	}

	public final short getCurrentFrame() {
		if (state == 1) {
			return frames[angle][frameIndex];
		}
		return goalFrames[frameIndex];
	}

}
