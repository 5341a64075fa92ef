/*
 * Runs a timed attack cycle for an actor that is steered toward a prey. While alive, it moves by
 * its velocity multiplied by SaveData.startingLevel. Resting on frame 0, it counts ticks until
 * attack() plays its frames forward. At the last frame it fires its children or spawns a started
 * copy of the source sprite, holds for duration ticks, then rewinds to frame 0. init() sets
 * typeId, which loadFrames() reads to choose frame sets. Dying shows altFrames under an
 * extraFrames overlay, which isFinished() tracks.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AnimatedActor extends Sprite{
	
	private short[] frames;
	private short[] altFrames;
	private short[] extraFrames;
	/**
	 * Overlay position while dying; once it equals extraFrames.length the overlay stops drawing
	 * and isFinished() returns true.
	 */
	private int extraIndex = 0;
	
	private int	frameIndex;
	private int timer;
	private int duration;
	
	/**
	 * True from attack() until the forward play reaches the last frame and triggers its effect.
	 */
	private boolean finishing = false;
	
	private Sprite source;

	
	/**
	 * Idle ticks counted at frame 0 for type 0. With waitLimit 3 the counter goes 1, 2, 3, and the
	 * fourth tick resets it and attacks, so an attack begins every waitLimit + 1 idle ticks.
	 */
	private int waitCounter;
	private int waitLimit;
	
	public static final int defaultSpeed = GfxUtil.speedFor( 6 );

	public final void init(Actor prey, int waitTime, int loopType, int facing, int angle)
	{
		duration = waitTime;
		typeId = loopType;

		behavior = new SteeringBehavior2(prey, defaultSpeed, facing);
		behavior.second = this;
		
		setHeading( angle,0);
		
		// Frame sets depend on typeId, so this must follow the assignment above.
		loadFrames();

	}
	
		
	public final void setSource( Sprite spr, int interval )
	{
		source = spr;
		waitLimit = interval;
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

    			if( extraIndex < extraFrames.length )
    				GfxUtil.drawFrame( g, extraFrames[extraIndex], originX + FixedMath.toInt( posX ), originY + FixedMath.toInt( posY ) );
    			break;
		}
	}
	
    public final boolean isFinished()
    {
		if( (state == 2 && extraIndex == extraFrames.length ) )
			return true;
		else
			return false;
	}
	
	public final void start()
	{
		state = 1;
		frameIndex = 0;
		timer = duration;
	}



	public final void die()
	{
		state = 2;
		frameIndex = 0;
		extraIndex = 0;
	}


	public final void update()
	{
		switch( state )
		{
   	 		case 1:

				if( behavior != null )
					behavior.apply();
				
				// Each tick adds velocity times SaveData.startingLevel, in fixed point, to the
				// position.
				posX = FixedMath.add( posX, FixedMath.multiply( velocityX, SaveData.startingLevel ) );
				posY = FixedMath.add( posY, FixedMath.multiply( velocityY, SaveData.startingLevel ) );

   	 			if( finishing )
   	 			{
   	 				if( frameIndex < frames.length - 1 )
						frameIndex += 1;
					else
					{
	   	 				// At the last frame, typeId picks the effect: non-zero types fire every
	   	 				// child, and type 0 spawns a copy of the source. Either way the frame
	   	 				// stays on the last one, which starts the hold below.
	   	 				if( typeId != 0 )
	   	 				{
	   	 					if( children != null )
	   	 					{
	   	 						for( int i = 0; i < children.length; i++ )
	   	 							children[i].fire();
	   	 					}
	   	 				}
	   	 				else
	   	 				{
	   	 					// spawn a copy of the source sprite
	   	 					Sprite copy = (Sprite)source.copy();
		   	 						
		   	 				// The copy gets its own frames, this actor's position and the source's
		   	 				// current velocity, and is started before the stage manager takes it.
		   	 				copy.loadFrames();
		   	 				copy.setPosition( posX, posY );
		   	 				copy.setVelocity( source.velocityX, source.velocityY );
		   	 				copy.start();
	
		   	 				StageManager.getInstance().addEnemy( copy, false );
		   	 			}
						finishing = false;
					}
				
   	 			}
   	 			else
   	 			{
   	 				// On frame 0, non-zero types only update their children each tick; type 0
   	 				// counts toward its next attack, but only while active.
   	 				if( frameIndex == 0 )
   	 				{
   	 					if( typeId != 0 )
	   	 				{
	   	 					if( children != null )
   	 						{
   	 							for( int i = 0; i < children.length; i++ )
   	 								children[i].update();
   	 						}
	   	 				}
	   	 				else
	   	 				{
							if( active )
							{
								if( waitCounter < waitLimit )
								{
									waitCounter += 1;
								}
								else
								{
									waitCounter = 0;
									attack();
								}
							}
	   	 				}
   	 				}
	   	 			else if( timer < duration )
	   	 			{
	   	 				// Holds the last frame for duration ticks, counting from the 0 set by
	   	 				// attack().
	   	 				timer += 1;
	   	 			}
	   	 			else
	   	 			{
	   	 				// After the hold the frames run back one per tick, so a 5-frame set goes
	   	 				// from frame 4 to 0 in four ticks; typeId 3 jumps straight to frame 0.
	   	 				if( frameIndex > 0 )
	   	 				{
		   	 				// play backwards to the first frame
		   	 				if( typeId != 3 )
							{
		   	 					frameIndex -= 1;
							}
		   	 				else
		   	 					frameIndex = 0;
						}
	   	 			}
   	 			}
				
				break;

    		case 2:
    			// The overlay advances one frame per tick until it reaches extraFrames.length,
    			// while steering and movement continue.
    			if( extraIndex < extraFrames.length )
    				extraIndex += 1;
    			
				if( behavior != null )
					behavior.apply();
				
				posX = FixedMath.add( posX, FixedMath.multiply( velocityX, SaveData.startingLevel ) );
				posY = FixedMath.add( posY, FixedMath.multiply( velocityY, SaveData.startingLevel ) );
				break;
		}
	}
	
	
	public final void finish()
	{
		// Neither draw nor update handles state 3, so the actor stops drawing and moving.
		state = 3;
	}
	
	public final void attack()
	{
		timer = 0;
		finishing = true;
	}
	
	
	
	public final void loadFrames()
	{
		// The overlay is loaded for every type; a typeId outside 0 to 4 leaves frames and
		// altFrames unchanged.
		extraFrames =GfxUtil.loadFrames( 190 ); 
	
		if( typeId == 0)
		{
			frames = GfxUtil.loadFrames( 337 );
			altFrames = GfxUtil.loadFrames( 338 );
		}
		else if( typeId == 1)
		{		
			frames = GfxUtil.loadFrames( 333 );
			altFrames = GfxUtil.loadFrames( 334 );
		}
		else if( typeId == 2)
		{
			frames = GfxUtil.loadFrames( 335 );
			altFrames = GfxUtil.loadFrames( 336 );
		}
		else if( typeId == 3)
		{
			frames = GfxUtil.loadFrames( 339 );
			altFrames = GfxUtil.loadFrames( 340 );
		}
		else if(typeId == 4)
		{
			frames = GfxUtil.loadFrames( 341 );
			altFrames = GfxUtil.loadFrames( 342 );
		}
	}
	
	
	public final FrameData[] getCollisionPoints( int eventID )
	{
		if( state == 1 )
			return Actor.findPoints( frames[frameIndex], eventID );
		else
			return null;
	}


	public final short getCurrentFrame()
	{
		// Any state other than 1 reports the altFrames entry at the same index.
		if( state == 1 )
			return frames[frameIndex];
		else
			return altFrames[frameIndex];
	}

	public final void reset()
	{
	}

}
