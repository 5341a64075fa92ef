/*
 * Steers the actor in second toward the actor in first on each apply(), for a limited number of
 * calls. Homing mode re-aims the whole velocity at the target at a constant speed. Horizontal mode
 * changes only the x velocity, and only while the actor is still closing vertically on the
 * target's row. ActorSprite and Enemy targets are shifted into view coordinates first.
 */
package unnamed;

public final class SteeringBehavior extends Effect{
	
	/** MODES **/
	private static final int TRACK_HORIZONTAL = 0;	// only steer horizontally towards the target
	private static final int TRACK_HOMING = 1;	// head straight at the target
		
	private int mode;
	public int timeToLive; 	// ticks left to steer
	/**
	 * Zero means not yet read, so a speed of 0 is read again on every steer.
	 */
	public int cachedValue=0;	// speed, read from the steered actor on first use

				
	public SteeringBehavior( int pattern, int clock )
	{
		mode=pattern;
		timeToLive=clock;
		
	}

	
	private void steerToward()
	{
		int targetX, targetY;
		if( first instanceof ActorSprite || first instanceof Enemy )
		{	// these are positioned relative to the scrolled view
			// cameraX is converted to fixed point, while scrollOffset is subtracted as it stands.
			targetX=FixedMath.subtract(first.posX,FixedMath.fromInt(LevelScreen.cameraX));
			targetY=FixedMath.subtract(first.posY,LevelScreen.scrollOffset);

		}
		else
		{
			targetX = first.posX;
			targetY = first.posY;
		}
		
		if(cachedValue==0)
		{
			cachedValue=second.getSpeed();
		}	
		
		if(mode ==TRACK_HOMING)
		{
			int heading;
			// The y difference is passed first, then the x difference.
			heading = 
			  Angles.angleBetween(FixedMath.subtract(targetY,second.posY),FixedMath.subtract(targetX,second.posX));
			
			int velX = Angles.offsetX(cachedValue, heading);
			int velY = Angles.offsetY(cachedValue, heading);
			
			second.setVelocity(velX, velY);
		}
		else if(mode ==TRACK_HORIZONTAL)
		{
			// move sideways at twice the speed, without overshooting the target
			int lean=2;
			int velX = FixedMath.abs(FixedMath.multiply(cachedValue,FixedMath.fromInt(lean)));
			
			if(FixedMath.toInt(targetX)<FixedMath.toInt(second.posX))
			{
				// Speed is capped at the remaining gap so the actor lands on the target column.
				// With cachedValue 1.5 the limit is 3; a 2-pixel gap gives 2, and dividing by -1
				// turns it into -2 to move left.
				if (FixedMath.toInt(FixedMath.subtract(second.posX,targetX))<FixedMath.toInt(velX))
				{
					velX=FixedMath.subtract(second.posX,targetX);
				}
				velX = FixedMath.divide(velX, FixedMath.fromInt(-1));
			}
			else if(FixedMath.toInt(targetX)>FixedMath.toInt(second.posX))
			{
				if (FixedMath.toInt(FixedMath.subtract(targetX,second.posX))<FixedMath.toInt(velX))
				{
					velX=FixedMath.subtract(targetX,second.posX);
				}
			}
			else
			{
				velX =FixedMath.fromInt(0);
			}
			
			
			second.setVelocity(velX, second.velocityY); 
		}
	}

	
	public final void apply()
	{
		if (timeToLive> 0)
		{
			if( first != null && first.state == 1 )
			{
				if(mode == TRACK_HORIZONTAL)
				{
					int posiY;
					if( first instanceof ActorSprite || first instanceof Enemy )
	 				{
						posiY = FixedMath.subtract(first.posY,LevelScreen.scrollOffset);
					}
					else
					{
						posiY = first.posY;
					}
					
					// only steer while still moving towards the target's row
					if ( (FixedMath.toInt(posiY)> FixedMath.toInt(second.posY)&& FixedMath.toInt(second.velocityY)>0)|| 
					(FixedMath.toInt(posiY)< FixedMath.toInt(second.posY)&&FixedMath.toInt(second.velocityY)<0) )
						{
						steerToward();
						}
				}
				else if (mode ==TRACK_HOMING)
				{
					steerToward();
				}
			}
				// The lifetime runs down on every call while it is positive, even when the target
				// is missing or not alive.
				timeToLive--;
		}
	}


	public final Effect copyWith( Actor second )
	{
		// The copy keeps the remaining lifetime but reads the speed again on first use.
		SteeringBehavior newPath = new SteeringBehavior( mode, timeToLive );
		newPath.second = second;
		return newPath;
	}

}
