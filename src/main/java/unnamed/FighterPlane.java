package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FighterPlane {
    
	private short[] frames; 
	private int frameIndex;
	public int state;
	private int originX;
	private int originY;
	private int speed;
	private int floorY;
	
	public static final int[] types = {383, 384, 385, 386};
	
	public final void init(final int index, final int x, final int y, final int speed) {
	    frames = GfxUtil.loadFrame(types[index]);
		originX = x;
		originY = y;
		this.speed = speed;
		frameIndex = 0;
		floorY = GfxUtil.frameHeight(frames[frameIndex]);
		state = 0;
	}
	
	public final void draw(final Graphics g, final int px, final int py) {
		GfxUtil.drawFrame(g, frames[frameIndex], px
			+ FixedMath.toInt(originX), py + FixedMath.toInt(originY));
	}

	public final void update() {
        frameIndex = ++frameIndex%frames.length;
		
		if (FixedMath.toInt(originY)-floorY < Screen.height) {
		    originY = FixedMath.add(originY, FixedMath.multiply(speed, SaveData.startingLevel));
		} else {
		    state = 1;
		}
	}
	
}
