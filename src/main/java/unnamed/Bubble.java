/*
 * Animates a sprite chosen by pair index and moves it down the screen until it has fallen far
 * enough, then raises finished. init must run first; update cycles the frame and adds speed scaled
 * by SaveData.startingLevel to y each call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Bubble {
    
	private short[] frames; 
	private int frameIndex;
	public int finished;
	private short[] goalFrames;   
	private int originX;
	private int originY;
	private int speed;
	private int floorY;
	
	public static final int[] frameSets = {383, 384, 385, 386};
	public static final int[] goalFrameSets = {387, 388, 389, 390};
	
	/**
	 * pairIndex must be 0 to 3, the size of both frame-set tables. x and y are stored as given and
	 * converted with FixedMath.toInt when drawn, so they are passed in that fixed-point form.
	 */
	public final void init(final int pairIndex, final int x, final int y, final int speed) {
	    frames = GfxUtil.loadFrame(frameSets[pairIndex]);
	    goalFrames = GfxUtil.loadFrame(goalFrameSets[pairIndex]);
		originX = x;
		originY = y;
		this.speed = speed;
		frameIndex = 0;
		floorY = GfxUtil.frameHeight(frames[frameIndex]);
		finished = 0;
	}
	
	public final void render(final Graphics g, final int px, final int py) {
		GfxUtil.drawFrame(g, frames[frameIndex], px
			+ FixedMath.toInt(originX), py + FixedMath.toInt(originY));
	}
        
	/**
	 * Indexes the goal set with the normal set's frame index, so the goal set needs at least as
	 * many frames.
	 */
	public final void renderGoal(final Graphics g, final int px, final int py) {
		GfxUtil.drawFrame(g, goalFrames[frameIndex], px
			+ FixedMath.toInt(originX), py + FixedMath.toInt(originY));
	}	

	public final void update() {
        // Pre-increments and wraps: with 4 frames, index 3 becomes 0.
        frameIndex = ++frameIndex%frames.length;
		
		// Moves while the integer y minus the first frame's height is below Screen.height; after
		// that finished stays 1 and only the frame keeps cycling.
		if (FixedMath.toInt(originY)-floorY < Screen.height) {
		    originY = FixedMath.add(originY, FixedMath.multiply(speed, SaveData.startingLevel));
		} else {
		    finished = 1;
		}
	}
	
}
