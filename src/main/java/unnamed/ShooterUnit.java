/*
 * Drives a shooter whose frame set follows its horizontal velocity through turn animations, while
 * it fires particle bursts for a set number of ticks. Each of the three event handlers lowers
 * level and then does one thing: onIdle releases started copies of the sub units, onWalk restarts
 * the burst counters, and onHit relaunches idle projectile turrets. Each handler first ends the
 * ready state 5, which plays burstFrames for speedLimit ticks before calling start(). loadFrames()
 * must run before start(), which sizes the unit from its current frame. Dying plays altFrames and
 * then frees every frame array.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ShooterUnit extends ControlledActor{

	private static final int DIR_LEFT = 0;
	private static final int DIR_CENTER = 1;
	private static final int DIR_RIGHT = 2;
	/**
	 * The turn sets play with frame 0 nearest the center pose and the last frame nearest the full
	 * side pose.
	 */
	private static final int TURN_LEFT = 3;	// transition between center and left
	private static final int TURN_RIGHT = 4;	// transition between center and right
	
	private int direction;
	
	/**
	 * Indexed by the five direction constants above.
	 */
	private short[][] frameSets = new short[5][]; //#directions
	private short[] burstFrames;
	private short[] altFrames;
	private int	frameIndex;
	
	public Sprite[] subUnits;
	private ProjectileTurret[] projectiles;
	
	private int shotOriginX;
	private int shotOriginY;
	
	private int shotSpeedX;
	private int shotSpeedY;
	private int shotDamage;
	private int shotRange;
	private int shotDelay;
	private int shotLife;
	
	private int cooldownTimer;
	/**
	 * With 20, a burst fires on every 21st alive tick, because the timer must count past the
	 * cooldown.
	 */
	private int cooldown=20;
	
	/**
	 * Passed to each particle along with its position; a fixed-point value, 5 by default.
	 */
	private int spreadStep=FixedMath.fromInt(5);
	private int spreadStart=180;
	private int spreadWidth=180;
	private int burstCount=2;
	private int burstSpeed;
	/**
	 * Counts alive ticks in which firing is allowed, not bursts.
	 */
	private int maxRounds=100;
	private int roundCount;

	public ShooterUnit()
	{
		typeId = 10;
	}
	
	public final void setBurstParams(int rounds,int step, int start, int width, int burst, int cd, int travelLen)
	{
		maxRounds=rounds;
		// Starting roundCount at maxRounds means no burst fires until onWalk() sets it back to 0.
		roundCount=rounds;
		
		spreadStep=step;
		spreadStart=start;
		spreadWidth=width;
		burstCount=burst;
		cooldown=cd;
		
		burstSpeed=travelLen;
		
	}
	public final void setProjectileParams(int oX,int oY, int sX, int sY, int damage, int range, int delay, int life)
	{
		
		
		shotOriginX=oX;
		shotOriginY=oY;
		
		shotSpeedX=sX;
		shotSpeedY=sY;

		shotDamage=damage;
		shotRange=range;
		shotDelay=delay;
		
		shotLife=life;
	
		// Each call replaces the turrets with three new ones whose third constructor argument is
		// 90, 210 and 330, spaced 120 apart.
		projectiles=new ProjectileTurret[3];
		for (int i=0;i<projectiles.length;i++)
		{			
			projectiles[i]=new ProjectileTurret(this,oX, 90+(i*120), shotSpeedX, shotSpeedY,shotDamage,shotRange,shotDelay,shotLife);
			projectiles[i].setHeading(shotOriginY,0);
		}
	}

	public final void draw( Graphics myGraphics, int xStart, int yStart )
	{
		switch( state )
		{
    		case 1:	// alive
    			GfxUtil.drawFrame( myGraphics, frameSets[direction][frameIndex], xStart + FixedMath.toInt( posX ), yStart + FixedMath.toInt( posY ));
    			break;
    		case 2:	// dying
    			GfxUtil.drawFrame( myGraphics, altFrames[frameIndex], xStart + FixedMath.toInt( posX ), yStart + FixedMath.toInt( posY ));
    			break;
    		case 5:	// ready
    			// In the ready state frameIndex counts up to speedLimit, which can pass the burst
    			// set's length, so the modulo wraps it.
    			GfxUtil.drawFrame( myGraphics, burstFrames[frameIndex%burstFrames.length], xStart + FixedMath.toInt( posX ), yStart + FixedMath.toInt( posY ));
    			break;
		}
	}


	public final void onReady()
	{
		state = 5;
		frameIndex = 0;
	}

	
	public final void start()
	{
		state = 1;
		frameIndex = 0;
        if( FixedMath.toInt( velocityX ) == 0 )
        	direction = DIR_CENTER;
        else if( FixedMath.toInt( velocityX ) < 0 )
        	direction = DIR_LEFT;
        else
        	direction = DIR_RIGHT;
        
        // direction must be set first, because getCurrentFrame() indexes frameSets by it.
        halfWidth = GfxUtil.frameWidth( getCurrentFrame()) / 2;
        halfHeight = GfxUtil.frameHeight( getCurrentFrame()) / 2;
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
   	 			
   	 			// turn towards the horizontal direction of travel
   	 			if( FixedMath.toInt( velocityX ) == 0 )
   	 			{
   	 				// With no horizontal speed the unit unwinds toward center: from LEFT it enters
   	 				// TURN_LEFT at its last frame and counts down. With a 3-frame turn set that
   	 				// shows frames 2, 1 and 0, and CENTER on the fourth tick.
   	 				if( direction == DIR_LEFT )
   	 				{
   	 					direction = TURN_LEFT;
						frameIndex = frameSets[TURN_LEFT].length-1;
   	 				}
   	 				else if ( direction == TURN_LEFT )
   	 					if( frameIndex > 0 )
   		 					frameIndex-=1;
   	 					else
   	 					{
   	 						direction = DIR_CENTER;
   	 						frameIndex = 0;
   	 					}
   	 				else if( direction == DIR_RIGHT )
   	 				{
   	 					direction = TURN_RIGHT;
   	 					frameIndex = frameSets[TURN_RIGHT].length-1;
   	 				}
   	 				else if ( direction == TURN_RIGHT )
   	 					if( frameIndex > 0 )
   		 					frameIndex-=1;
	 					else
	 					{
	 						direction = DIR_CENTER;
	 						frameIndex = 0;
	 					}
   	 				else
   	 				{
   	 					frameIndex = ++frameIndex%frameSets[direction].length;
   	 				}
				}
   	 			else if( FixedMath.toInt( velocityX ) < 0 )
   	 			{
   	 				// Moving left from RIGHT unwinds TURN_RIGHT down to frame 0, then plays
   	 				// TURN_LEFT from 0 up to its last frame before settling on LEFT.
   	 				if( direction == DIR_RIGHT )
   	 				{
   	 					direction = TURN_RIGHT;
						frameIndex = frameSets[TURN_RIGHT].length-1;
   	 				}
   	 				else if ( direction == TURN_RIGHT )
   	 					if( frameIndex > 0 )
   		 					frameIndex-=1;
   	 					else
   	 					{
   	 						direction = TURN_LEFT;
   	 						frameIndex = 0;
   	 					}
   	 				else if( direction == DIR_CENTER )
   	 				{
   	 					direction = TURN_LEFT;
   	 					frameIndex = 0;
   	 				}
   	 				else if ( direction == TURN_LEFT )
	 					if( frameIndex < frameSets[TURN_LEFT].length-1 )
		 					frameIndex+=1;
	 					else
	 					{
	 						direction = DIR_LEFT;
	 						frameIndex = 0;
	 					}
   	 				else
   	 				{
   	 					// Only DIR_LEFT reaches this branch, so its own set is cycled.
   	 					frameIndex = ++frameIndex%frameSets[DIR_LEFT].length;
   	 				}
				}
   	 			else
   	 			{
   	 				if( direction == DIR_LEFT )
   	 				{
   	 					direction = TURN_LEFT;
						frameIndex = frameSets[TURN_LEFT].length-1;
   	 				}
   	 				else if ( direction == TURN_LEFT )
   	 					if( frameIndex > 0 )
   		 					frameIndex-=1;
	 					else
	 					{
	 						direction = TURN_RIGHT;
	 						frameIndex = 0;
	 					}
   	 				else if( direction == DIR_CENTER )
   	 				{
   	 					// Mirrors the left case: from center, the right turn set plays forward
   	 					// into DIR_RIGHT.
   	 					direction = TURN_RIGHT;
   	 					frameIndex = 0;
   	 				}
   	 				else if ( direction == TURN_RIGHT )
   	 					if( frameIndex < frameSets[TURN_RIGHT].length-1 )
   		 					frameIndex+=1;
   	 					else
   	 					{
   	 						direction = DIR_RIGHT;
   	 						frameIndex = 0;
   	 					}
   	 				else
   	 					frameIndex = ++frameIndex%frameSets[DIR_RIGHT].length;
				}
				
				// fire bursts until the rounds run out
				if (roundCount<maxRounds)
				{ 
					// roundCount rises on every alive tick, bursts or not. After onWalk() with
					// maxRounds 100 and cooldown 20, bursts fire on ticks 1, 22, 43, 64 and 85,
					// five in all.
					roundCount++;
	   	 			TrailActor psm;
					if (cooldownTimer <cooldown)
					{
						cooldownTimer++;
					}
					else
					{
						cooldownTimer=0;
						for( int i = 0; i < burstCount; i++)
						{
			    			psm = StageManager.getInstance().obtainParticle( true );
			    			// Particle i gets spreadStart + spreadWidth * i as its fourth
			    			// argument; the defaults of 180 and 180 give 180 and 360 for a
			    			// two-particle burst.
			    			psm.setPositionAndVelocity( posX, posY, spreadStep, spreadStart+(spreadWidth*i));
			    			psm.setHeading( 0, burstSpeed );
			    			// Each particle's parent is the stage's on-screen target.
			    			psm.setParent( StageManager.getInstance().findOnScreenTarget() );
			    			psm.start();
						} 
					}
				}
      			break;
    		case 2:
    			if( frameIndex < altFrames.length - 1 )
    				frameIndex += 1;
    			else
    			{
    				state = 3;
    				// After the death animation the frame arrays are released; draw has no case
    				// for state 3.
    				clearFrames();
    			}
    			break;
    		case 5:
    			move();
				// The ready state keeps moving and waits speedLimit ticks before becoming alive.
				if( frameIndex < speedLimit )
					frameIndex += 1;
				else
					start();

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
		frameSets[DIR_CENTER] = GfxUtil.loadFrames( 100 );
		frameSets[TURN_LEFT] = GfxUtil.loadFrames( 101 );
		frameSets[DIR_LEFT] = GfxUtil.loadFrames( 102 );
		frameSets[TURN_RIGHT] = GfxUtil.loadFrames( 103 );
		frameSets[DIR_RIGHT] = GfxUtil.loadFrames( 104 );
		
		burstFrames = GfxUtil.loadFrames( 99 );
		
		
		altFrames = GfxUtil.loadFrames( 190 ); // explode fx
		frameIndex = 0;
	}


	private void clearFrames()
	{
		frameSets = null;
		altFrames = null;
		burstFrames=null;
	}


	public final FrameData[] getCollisionPoints( int eventID )
	{
		if( state == 1 )
			return Actor.findPoints( frameSets[direction][frameIndex], eventID );
		
		else if( state == 5 )
			return Actor.findPoints( burstFrames[frameIndex%burstFrames.length], eventID );
		
		else return null;
	}


	public final short getCurrentFrame()
	{
		if( state == 1 )
			return frameSets[direction][frameIndex];
		else if( state == 5 )
			return burstFrames[frameIndex%burstFrames.length];
		else
			return altFrames[frameIndex];
	}
	
	
	public final void onIdle()
	{
		if( state == 5 )
			start();
		if( state == 1)
		{
			// Each event costs a different amount of level: 1 here, 2 in onWalk() and 3 in
			// onHit().
			level--;
			// release a copy of every sub unit
			for (int i=0; i< subUnits.length;i++)
			{
				Actor subActor=subUnits[i];
				// Each copy takes the sub unit's current position and velocity and is added to the
				// stage.
				Sprite subPart=(Sprite)subUnits[i].copy();
				subPart.setVelocity(subActor.velocityX,subActor.velocityY);
				subPart.setPosition(subActor.posX,subActor.posY);
				subPart.start();
				subPart.loadFrames();
				StageManager.getInstance().addEnemy(subPart,true);
			}
		}
	}
	

	public final void onWalk()
	{
		if( state == 5 )
			start();
		if( state == 1 )
		{
			level=level-2;
			roundCount=0;
			// Setting the timer to the cooldown makes the first burst fire on the next alive tick.
			cooldownTimer=cooldown;
		}
	}
	
	
	public final void onHit()
	{
		
		if( state == 5 )
			start();
		if( state == 1 )
		{
			level = level - 3;
			
			// relaunch every projectile that is idle or dead
			for (int i=0;i<projectiles.length;i++)
			{		
				// Only turrets in state 0 or 3 are relaunched, so a turret still in flight is not
				// added to the stage a second time.
				if (projectiles[i].state==0 || projectiles[i].state==3)
				{
					projectiles[i].setHeading(shotOriginY,0);
					projectiles[i].setParent(this);
					projectiles[i].start();
					StageManager.getInstance().addEnemy( projectiles[i], true);
				}
			}
		
		}
		
	}
	
	public final Actor copy()
	{
		ShooterUnit newUnit = new ShooterUnit();
		
		// The child sprite grid is copied entry by entry, with each owner pointed at the new unit,
		// so the copies do not share children.
		ChildSprite children[][] = new ChildSprite[frames.length][];
		for( int childI = 0; childI < children.length; childI++ )
		{
			children[childI] = new ChildSprite[frames[childI].length];
			for( int subI = 0; subI < children[childI].length; subI++ )
			{
				children[childI][subI] = frames[childI][subI].copy();
				children[childI][subI].owner = newUnit;
			}
		}
		newUnit.setFrames( children );
		
		if( behavior != null )
			newUnit.behavior = behavior.copyWith( newUnit ); 
		
		// The subUnits array is shared by reference, not copied.
		newUnit.subUnits=subUnits;
		newUnit.setBurstParams(maxRounds, spreadStep, spreadStart, spreadWidth, burstCount, cooldown, burstSpeed);
		// Running the setters again creates new turrets for the new unit and leaves its roundCount
		// at maxRounds, so it holds fire until its own onWalk().
		newUnit.setProjectileParams(shotOriginX,shotOriginY,shotSpeedX, shotSpeedY, shotDamage, shotRange, shotDelay,shotLife);
		return newUnit;
	}

}
