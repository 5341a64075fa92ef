/*
 * Steers the actor in second around a circle about center, one angleStep per apply, from
 * startValue toward endValue. Each step sets a velocity carrying the actor from its position to
 * the next arc point, and faces it along the tangent. Past the end, the velocity is turned onto
 * the exit tangent at the same speed, and later calls change nothing.
 */
package unnamed;

public final class PathMover extends Effect
{
	private int startValue;
	private int endValue;
	
	private FrameData center;
	private int radius;
	private int angle;
	private int angleStep;
	private boolean forward;
	
	public PathMover(FrameData center, int radius, int startValue, int endValue, int angleStep){
		this.center = center;
		this.radius = radius;
		this.startValue = startValue;
		this.endValue = endValue;
		this.angle = startValue;
		this.angleStep = angleStep;
		
		// Equal values count as backward, which runs a single step and ends.
		if(this.startValue < this.endValue){
			this.forward = true;
		}
		else{
			this.forward = false;
		}
	}
	
	public final void apply() 
	{
		int pathX = 0;
		int pathY = 0;
		
		if(forward)
		{
			if (angle < endValue)
			{
				pathX = Angles.offsetX(FixedMath.fromInt(radius), angle);
				pathY = Angles.offsetY(FixedMath.fromInt(radius), angle);
				
				// The first step places the actor on the arc, so its velocity is zero and motion
				// begins on the second step.
				if(angle == startValue){
					second.setPosition(
							FixedMath.add(FixedMath.fromInt(center.x), pathX),
							FixedMath.add(FixedMath.fromInt(center.y), pathY));
				}
				
				int nextX = FixedMath.add(FixedMath.fromInt(center.x), pathX);
				int nextY = FixedMath.add(FixedMath.fromInt(center.y), pathY);
				int nextVelocityX = FixedMath.subtract(nextX, second.posX);
				int nextVelocityY = FixedMath.subtract(nextY, second.posY);
				second.setVelocity(nextVelocityX, nextVelocityY);
				second.angle = Actor.angleToDirection(angle+90);
				
				angle += angleStep;
				
				// With start 0, end 90 and step 30, this fires once, when 60 steps to 90.
				if (angle >= endValue)
				{
					int speed = Angles.distance(second.velocityX, second.velocityY);
					int newVelocityX = Angles.offsetX(speed, endValue+90);
					int newVelocityY = Angles.offsetY(speed, endValue+90);
					
					second.setVelocity(newVelocityX, newVelocityY);
				}
			}
		}
		else
		{
			if (angle > endValue || angle == startValue)
			{
				pathX = Angles.offsetX(FixedMath.fromInt(radius), angle);
				pathY = Angles.offsetY(FixedMath.fromInt(radius), angle);
				
				if(angle == startValue){
					second.setPosition(
							FixedMath.add(FixedMath.fromInt(center.x), pathX),
							FixedMath.add(FixedMath.fromInt(center.y), pathY));
				}
				
				int nextX = FixedMath.add(FixedMath.fromInt(center.x), pathX);
				int nextY = FixedMath.add(FixedMath.fromInt(center.y), pathY);
				int nextVelocityX = FixedMath.subtract(nextX, second.posX);
				int nextVelocityY = FixedMath.subtract(nextY, second.posY);
				second.setVelocity(nextVelocityX, nextVelocityY);
				second.angle = Actor.angleToDirection(angle-90);
				
				angle -= angleStep;
				
				if (angle <= endValue)
				{
					int speed = Angles.distance(second.velocityX, second.velocityY);
					int newVelocityX = Angles.offsetX(speed, endValue-90);
					int newVelocityY = Angles.offsetY(speed, endValue-90);
					
					second.setVelocity(newVelocityX, newVelocityY);
				}
			}
		}
	}	
	
	public final Effect copyWith(Actor second){
		// The copy restarts at startValue and drives the given actor.
		PathMover copy = new PathMover(center, radius, startValue, endValue, angleStep);
		copy.second = second;
		return copy;
	}
}
