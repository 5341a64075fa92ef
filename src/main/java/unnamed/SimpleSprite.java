/*
 * Plays a looping frame set one frame per tick while alive and moving. On death it plays altFrames
 * once, then enters state 3 and releases both arrays.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SimpleSprite extends Sprite{

	private short[] frames;

	private short[] altFrames;
	private int	frameIndex;


	public SimpleSprite()
	{
		// Every instance gets typeId 5.
		typeId = 5;
	}
		

	public final void draw( Graphics g, int originX, int originY )
	{
		switch( state )
		{
    		case 1:	// alive
    			GfxUtil.drawFrame( g, frames[frameIndex], originX + FixedMath.toInt( posX ), originY + FixedMath.toInt( posY ) );
    			break;

    		case 2:	// dying

    			GfxUtil.drawFrame( g, altFrames[frameIndex], originX + FixedMath.toInt( posX ), originY + FixedMath.toInt( posY ) );
    			break;
		}
	}


	public final void start()
	{
		state = 1;
		frameIndex = 0;
	}



	public final void die()
	{
		state = 2;
		frameIndex = 0;
	}


	public final void update()
	{
		switch( state )
		{
   	 		case 1:	
   	 			move();

				// Pre-increment with modulo wraps the loop, so a 4-frame set runs 1, 2, 3, 0.
				frameIndex = ++frameIndex % frames.length;
    			break;

    		case 2:
    			if( frameIndex < altFrames.length - 1 )
    			{
    				frameIndex += 1;
    			}
    			else
    			{
    				state = 3;
    				clearFrames();
    			}
    			break;
		}
	}
	
	public final void attack()
	{
		if (children!=null)
		{
			for (int i=0;i<children.length;i++)
			{	
				children[i].fire();
			}
		}
	}	


	public final void loadFrames()
	{
		frames = GfxUtil.loadFrames( 48 );
		altFrames = GfxUtil.loadFrames( 190 );
	}


	private void clearFrames()
	{
		frames = null;
		altFrames = null;
	}


	public final FrameData[] getCollisionPoints( int eventID )
	{
		// Collision points are reported in every state except dying.
		if( state != 2 )
			return Actor.findPoints( frames[frameIndex], eventID );
		else
			return null;
	}


	public final short getCurrentFrame()
	{
		if( state == 1 )
			return frames[frameIndex];
		else
			return altFrames[frameIndex];
	}


}
