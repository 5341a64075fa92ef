/*
 * Moves the actor in second through a list of waypoints at the speed it had on the first apply(),
 * pausing at each one for its hold ticks. Once the actor is within 2 pixels on both axes it waits,
 * then aims at the next waypoint. After the last one, loops decides whether to restart from the
 * first or leave along the final heading. Between waypoints, each axis snaps onto the waypoint
 * when the next step would pass it.
 */
package unnamed;

public final class WaypointPath extends Effect
{

	
	private FrameData[] waypoints;
	private int waypointIndex = 0;
	
		
	private int dx = 0;
	private int dy = 0;
	
	private int speed;
	private int heading;
	
	private int waitTicks;

	private boolean initialized = false;
	/**
	 * Extra passes left: 0 runs the list once, and 1 runs it twice.
	 */
	private int loops;
	

				
	public WaypointPath( FrameData[] waypoints, int loops )
	{
		this.waypoints = waypoints;
		this.loops = loops;

		waitTicks = 0;
	}

	
	private void computeVelocity(int x, int y)
	{
		// The angle comes from the y difference, then the x difference, both in fixed point.
		heading = Angles.angleBetween(FixedMath.subtract(FixedMath.fromInt(y),second.posY), FixedMath.subtract(FixedMath.fromInt(x),second.posX));
		
		dx = Angles.offsetX( speed, heading );
		dy = Angles.offsetY( speed, heading );

		// ensure any sign bits are kept
		if( FixedMath.toInt( dx ) == 0 )
		{
			// If the speed on an axis rounds to zero whole pixels while the target still differs
			// there, a one-pixel step keeps the actor from stalling; a nearly vertical heading
			// still gets dx of plus or minus 1.
			if( x > FixedMath.toInt( second.posX ) )
				dx = FixedMath.fromInt( 1 );	// snap to pixel right
			else if( x < FixedMath.toInt( second.posX ) )
				dx = FixedMath.fromInt( -1 );	// snap to pixel left
		}

		if( FixedMath.toInt( dy ) == 0 )
		{
			if( y > FixedMath.toInt( second.posY ) )
				dy = FixedMath.fromInt( 1 );	// snap to pixel below
			else if( y < FixedMath.toInt( second.posY ) )
				dy = FixedMath.fromInt( -1 );	// snap to pixel above
		}
	}


	public final void apply()
	{
		if( !initialized )
		{
			// Speed is the magnitude of the velocity the actor already has.
			speed = Angles.distance( second.velocityX, second.velocityY);
			computeVelocity( waypoints[waypointIndex].x, waypoints[waypointIndex].y );
			second.setVelocity( dx, dy );
			
			initialized = true;
		}

		// After the actor leaves, waypointIndex equals the list length, so no further steering is
		// done.
		if( waypointIndex < waypoints.length && loops >= 0)
		{
			// On arrival, waitTicks counts up to the waypoint's hold: a hold of 3 waits three
			// ticks and moves on during the fourth, and a hold of 0 moves on at once.
			if( Math.abs( FixedMath.toInt( second.posX ) - waypoints[waypointIndex].x ) <= 2 &&
				Math.abs( FixedMath.toInt( second.posY ) - waypoints[waypointIndex].y ) <= 2 )
			{
				// wait on waypoint
				if( waitTicks < waypoints[waypointIndex].hold )
					waitTicks++;
				else
				{
					//move to next waypoint
					waypointIndex ++;
					if( waypointIndex < waypoints.length )
					{
						computeVelocity( waypoints[waypointIndex].x, waypoints[waypointIndex].y );

						second.setVelocity( dx, dy );
						waitTicks = 0;
					}
					else
					{	//if there are more loops left then
						// With loops at 0 it drops to -1, so the actor leaves along the last
						// heading at full speed.
						loops-=1;
						if (loops>=0)
						{
							//restart the pattern
							waypointIndex=0;
							computeVelocity( waypoints[waypointIndex].x, waypoints[waypointIndex].y );
	
							second.setVelocity( dx, dy );
							waitTicks = 0;
						}
						else
						{	
							// leave along the last heading
							dx = Angles.offsetX( speed, heading );
							dy = Angles.offsetY( speed, heading );
							second.setVelocity( dx, dy );
						}
					}
						
				}
			}
			else
			{
				// stop on an axis once the next step would pass the waypoint
				if( ( FixedMath.toInt( FixedMath.add( second.posX, dx ) ) <= waypoints[waypointIndex].x && FixedMath.toInt( dx ) < 0 ) ||
					( FixedMath.toInt( FixedMath.add( second.posX, dx ) ) >= waypoints[waypointIndex].x && FixedMath.toInt( dx ) > 0 ) )
				{
					// Snapping this axis onto the waypoint and zeroing it lets the other axis
					// finish while this one waits.
					dx = FixedMath.fromInt( 0 );
					second.setPosition( FixedMath.fromInt( waypoints[waypointIndex].x ), second.posY );
					second.setVelocity( dx, second.velocityY );
				}

				if( ( FixedMath.toInt( FixedMath.add( second.posY, dy ) ) <= waypoints[waypointIndex].y && FixedMath.toInt( dy ) < 0 ) ||
					( FixedMath.toInt( FixedMath.add( second.posY, dy ) ) >= waypoints[waypointIndex].y && FixedMath.toInt( dy ) > 0 ) )
				{
					dy = FixedMath.fromInt( 0 );
					second.setPosition( second.posX, FixedMath.fromInt( waypoints[waypointIndex].y ) );
					second.setVelocity( second.velocityX, dy );
				}
				
				// The facing follows the heading toward the current waypoint.
				second.angle = Actor.angleToDirection(heading);
			}
		}
		
	}


	public final Effect copyWith( Actor second )
	{
		// The copy shares the waypoint array, starts from the first waypoint and takes the
		// remaining loops.
		WaypointPath newPath = new WaypointPath( waypoints,loops );
		newPath.second = second;
		return newPath;
	}

}
