package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AnimatedSprite extends ActorSprite{

	private short[] frames;
	private int	frameIndex2;
	private short[] altFrames;
	
	public Companion[] children2;
	private int order[]={ 0, 1, 2, 5, 6, 4, 3 };	// order in which the children die
	private int childIndex;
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
				GfxUtil.drawFrame( myGraphics, frames[frameIndex2], xStart + FixedMath.toInt( posX ), yStart + FixedMath.toInt( posY ) );
				break;

			case 2:	// dying
				GfxUtil.drawFrame( myGraphics, frames[0], xStart + FixedMath.toInt( posX ), yStart + FixedMath.toInt( posY ) );
				if (extraDone)
				{
				GfxUtil.drawFrame( myGraphics, altFrames[frameIndex2], xStart + FixedMath.toInt( posX ), yStart + FixedMath.toInt( posY ) );
				}
				break;
		}
	}


	public final void start()
	{
		state = 1;
		frameIndex2 =0;
	}


	public final void die()
	{
		state = 2;
		frameIndex2 = 0;
		childIndex = 0;
		children2[order[childIndex]].die();
	}
	
	public final void pause() {}
	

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
		return frames[frameIndex2];
	}


	public final void update()
	{
		switch( state )
		{
			case 1:	// alive
				
				move();

				// only animates while moving
				if( FixedMath.toInt( velocityX ) == 0 && FixedMath.toInt( velocityY ) == 0 )
					frameIndex2 = 0;
				else
					frameIndex2 = ++frameIndex2 % frames.length;

				// die once every child has finished
				int allfin=1;
				for (int i=0;i<children2.length; i++)
				{
					if (!children2[i].isFinished()){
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
				if (childIndex<order.length)
				{
					if (children2[order[childIndex]].isFinished())
					{
						if (childIndex< order.length-1)
						{
							children2[order[++childIndex]].die();
						}
						else //was last child to die 
						{
							childIndex++;
							extraDone=true;
						}
							
					}		
					break;
				}
				if (frameIndex2 < altFrames.length - 1)
				{
						frameIndex2 += 1;
				}
				else
				{
					state=3;
					for (int i=0; i<children2.length; i++)
					{
						children2[i].markDone();
					}	
				}
			break;
		}
	}

}
