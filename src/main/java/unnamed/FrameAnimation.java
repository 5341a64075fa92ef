/*
 * Loops one strip while alive, then plays the explosion strip once and ends in state 3. Positions
 * are rounded with FixedMath.toInt for drawing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FrameAnimation extends Sprite
{
	private short[] frames;
	private short[] exitFrames;
	private int frameIndex;
	
	public FrameAnimation()
	{
		// Sprite.copy passes typeId to StageManager.createEnemy to rebuild this kind.
		typeId = 7;
	}
	
	public final void draw(Graphics graphics, int xOffset, int yOffset)
	{
		switch (state) {
		case 1: // alive
			GfxUtil.draw(graphics, frames[frameIndex], 
					FixedMath.toInt(posX) + xOffset,
					FixedMath.toInt(posY) + yOffset);
			break;
			
		case 2: // exploding
			GfxUtil.draw(graphics, exitFrames[frameIndex],
					FixedMath.toInt(posX) + xOffset,
					FixedMath.toInt(posY) + yOffset);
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
	
	public final void update()
	{
		switch (state) {
		case 1: // alive
			move();
			// Pre-increment then modulo wraps: with four frames the index runs 1, 2, 3, 0.
			frameIndex = ++frameIndex % frames.length;
			break;

		case 2: // exploding
			if(frameIndex < exitFrames.length - 1){
				frameIndex++;
			}
			else{
				// Both strips are dropped, so loadFrames must run again before a restart.
				state = 3;
				releaseFrames();
			}
			break;
		}
	}
	
	public final void attack(){
		if(children != null)
		{
			for(int i=0; i<children.length; i++)
			{
				children[i].fire();
			}
		}
	}
	
	public final void loadFrames() {		
		frames = GfxUtil.loadFrames(51);
		exitFrames = GfxUtil.loadFrames(190);
	}
	
	private void releaseFrames(){
		frames = null;
		exitFrames = null;
	}
	
	public final FrameData[] getCollisionPoints(int boundingBoxDir)
	{
		if(state != 2){
			return Actor.findPoints(frames[frameIndex], boundingBoxDir);
		}
		else{
			return null;
		}
	}
	
	
	public final short getCurrentFrame()
	{
		if(state != 2){
			return frames[frameIndex];
		}
		else{
			return exitFrames[frameIndex];
		}
	}
}
