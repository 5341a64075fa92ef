/*
 * Effect acting on two actors; copyWith yields one bound to another actor.
 */
package unnamed;

public abstract class Effect {

	public Actor first;
	public Actor second;
	
	public abstract void apply();
	
	public abstract Effect copyWith(Actor behavior);

}
