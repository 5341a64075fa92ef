/*
 * Base for sprite enemies whose typeId lets copy rebuild the same kind through StageManager,
 * carrying over hp, speed, children and behavior.
 */
package unnamed;

public abstract class Sprite extends Actor
{
	public int typeId;
	
	public final void setX(int x){
		this.dirX = x;
	}
	
	public final int getX() { 
		return dirX;
	}
	
	public Actor copy()
	{	
		Sprite copy = StageManager.createEnemy(typeId);
		copy.setHeading(hp, speed);
		
		if (children != null) { 
			ChildSprite[] childCopies = new ChildSprite[children.length];
			for(int i=0; i<children.length; i++)
			{
				childCopies[i] = children[i].copy();
				// Each child copy is re-pointed at the new owner. Position and velocity are not
				// copied.
				childCopies[i].owner = copy;
			}
			
			copy.setChildren(childCopies);
		}
		
		if(behavior != null)
		{
			copy.behavior = behavior.copyWith(copy);
		}
		
		return copy;
	}
}
