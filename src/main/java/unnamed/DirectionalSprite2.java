/*
 * An eight-direction sprite that draws the first frame of the strip selected by its angle while
 * alive. When it dies it plays the explosion strip once, ends in state 3 and drops its strips.
 * loadFrames must run before drawing or updating.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DirectionalSprite2 extends Sprite
{
	private short[][] frames = new short[8][];
	private short[] exitFrames;
	private int frameIndex;

  public DirectionalSprite2()
  {
		typeId = 11;
  }

	public final void draw(Graphics graphics, int xOffset, int yOffset)
	{
		switch (state) {
		case 1: // alive
			GfxUtil.draw(graphics, frames[angle][frameIndex], 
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
		// Only state 2 animates. Every other state just moves, and frameIndex stays 0 while alive.
		if(state == 2){
			if (frameIndex < exitFrames.length - 1){
				frameIndex++;
			}
			else{
				state = 3;
				releaseFrames();
			}
		}
		else{
			move();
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
	
	/**
	 * frames is indexed directly by angle, so all eight values 0 to 7 must be loaded.
	 */
	public final void loadFrames(){
		// one frame set per direction
		frames[0] = GfxUtil.loadFrames(154);
		frames[1] = GfxUtil.loadFrames(152);
		frames[2] = GfxUtil.loadFrames(149);
		frames[3] = GfxUtil.loadFrames(153);
		frames[4] = GfxUtil.loadFrames(155);
		frames[5] = GfxUtil.loadFrames(151);
		frames[6] = GfxUtil.loadFrames(148);
		frames[7] = GfxUtil.loadFrames(150);
		
		exitFrames = GfxUtil.loadFrames(190);	
		frameIndex = 0;
	}
	
	private void releaseFrames(){
		frames = null;
		exitFrames = null;
	}
	
	public final FrameData[] getCollisionPoints(int boundingBoxDir)
	{
		if(state == 1){
			return Actor.findPoints(frames[angle][frameIndex], boundingBoxDir);
		}
		else{
			return null;
		}
	}

	public final short getCurrentFrame()
	{
		if(state == 1){
			return frames[angle][frameIndex];
		}
		else{
			return exitFrames[frameIndex];
		}
	}
}
