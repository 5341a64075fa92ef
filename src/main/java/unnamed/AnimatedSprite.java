/*
 * Leads a group of companions. While alive it moves, animates only when its whole-pixel velocity
 * is non-zero, and dies as soon as every companion reports finished. Dying kills the companions
 * one at a time in the sequence given by order, each after the previous one finishes. It then
 * plays altFrames over its first frame and finally marks every companion done.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AnimatedSprite extends ActorSprite{

	private short[] frames;
	private int	frameIndex;
	private short[] altFrames;
	
	public Companion[] companions;
	/**
	 * Holds indices up to 6, so companions needs at least seven entries before die() runs.
	 */
	private int order[]={ 0, 1, 2, 5, 6, 4, 3 };	// order in which the children die
	private int childIndex;
	/**
	 * Set once the last companion in order has finished; only then is the altFrames overlay drawn.
	 */
	private boolean extraDone = false;
	
	public AnimatedSprite( )
	{
		loadFrames();
	}
	

	public final void draw( Graphics myGraphics, int xStart, int yStart )
	{
		switch( state )
		{
			case 1:	// alive
				GfxUtil.drawFrame( myGraphics, frames[frameIndex], xStart + FixedMath.toInt( posX ), yStart + FixedMath.toInt( posY ) );
				break;

			case 2:	// dying
				GfxUtil.drawFrame( myGraphics, frames[0], xStart + FixedMath.toInt( posX ), yStart + FixedMath.toInt( posY ) );
				if (extraDone)
				{
				GfxUtil.drawFrame( myGraphics, altFrames[frameIndex], xStart + FixedMath.toInt( posX ), yStart + FixedMath.toInt( posY ) );
				}
				break;
		}
	}


	public final void start()
	{
		state = 1;
		frameIndex =0;
	}


	public final void die()
	{
		state = 2;
		frameIndex = 0;
		childIndex = 0;
		// Only the first companion in order is killed here; update() kills the rest in turn.
		companions[order[childIndex]].die();
	}
	
	public final void attack() {}
	

	public final void loadFrames()
	{
		frames = GfxUtil.loadFrames( 164 );
		altFrames = GfxUtil.loadFrames( 190 );
	}


	public final FrameData[] getCollisionPoints( int eventID )
	{
		return null;
	}


	public final short getCurrentFrame()
	{
		return frames[frameIndex];
	}


	public final void update()
	{
		switch( state )
		{
			case 1:	// alive
				
				move();

				// only animates while moving
				if( FixedMath.toInt( velocityX ) == 0 && FixedMath.toInt( velocityY ) == 0 )
					frameIndex = 0;
				else
					frameIndex = ++frameIndex % frames.length;

				// die once every child has finished
				int allfin=1;
				for (int i=0;i<companions.length; i++)
				{
					if (!companions[i].isFinished()){
						allfin=0;
						break;
					}
				}
				if (allfin==1)
				{
					die();
				}
				break;
	
			case 2:	// dying
				// While childIndex is inside order, a tick only checks the current companion and
				// breaks, so the altFrames play starts on the tick after the last companion
				// finishes.
				if (childIndex<order.length)
				{
					if (companions[order[childIndex]].isFinished())
					{
						if (childIndex< order.length-1)
						{
							companions[order[++childIndex]].die();
						}
						else //was last child to die 
						{
							childIndex++;
							extraDone=true;
						}
							
					}		
					break;
				}
				if (frameIndex < altFrames.length - 1)
				{
						frameIndex += 1;
				}
				else
				{
					// After the last overlay frame the sprite reaches state 3 and marks every
					// companion done.
					state=3;
					for (int i=0; i<companions.length; i++)
					{
						companions[i].markDone();
					}	
				}
			break;
		}
	}

}
