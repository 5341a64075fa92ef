/*
 * Waits delay calls to apply(), then turns the steered actor once in a random direction while
 * keeping its speed.
 */
package unnamed;

import java.util.Random;

public final class RandomWander extends Effect
{

	private static Random random = new Random();
	private int delay;

	private boolean initialized = false;
		
				
	public RandomWander( int delay )
	{
		this.delay = delay;
	}
	
	
	public final void apply()
	{
		if( !initialized )
		{
			if( delay > 0 )
			{
				delay -= 1;
			}
			else
			{
				// keep the speed, pick a random direction
				int speed = Angles.distance( second.velocityX, second.velocityY);
				// Shifting right by one clears the sign bit, so the remainder is an angle from 0
				// to 359.
				int angle = ( ( random.nextInt() >>> 1 ) % 360 );
				
				int dx = Angles.offsetX( speed, angle );
				int dy = Angles.offsetY( speed, angle );
	
				second.setVelocity( dx, dy );
				
				initialized = true;
			}
		}
	}


	public final Effect copyWith( Actor second )
	{
		// The copy starts from the remaining delay, not the one given at construction.
		RandomWander newEffect = new RandomWander( delay );
		newEffect.second = second;
		return newEffect;
	}

}
