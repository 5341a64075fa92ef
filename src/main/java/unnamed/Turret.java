/*
 * Runs a two-phase turret enemy. Each alive update moves it and picks one of five movement frame
 * groups from the sign of its X velocity. In the shooting phase it fires rows of arc effects on a
 * delay. Three tick counters trigger missiles copied from the missile template, clones of the
 * setSpawnSprites templates, and the return to shooting. Phase changes pass through state 4, which
 * plays a transform strip before state 1 resumes. die starts a six-burst explosion that ends in
 * state 3.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Turret extends Sprite
{
	// Flags/States
	private int frameGroup;
	private int side;
	private int phase;
	private int direction;
	
	/**
	 * Indexed [side][phase][frameGroup][frame]. Group 1 is neutral. Groups 0 and 2 loop during
	 * negative and positive X velocity. Groups 3 and 4 are the transition strips between neutral
	 * and groups 0 and 2.
	 */
	private short[][][][] frames = new short[2][2][5][];
	/**
	 * One transform strip per side, played forward when entering shooting and backward when
	 * leaving it.
	 */
	private short[][] altFrames = new short[2][];
	private short[] exitFrames;
	/**
	 * exitFrame may equal exitFrames.length for one tick; draw shows nothing and getCurrentFrame gives -1 then.
	 */
	private int exitFrame;
	private int frameIndex;
	/**
	 * delayCounter climbs to delayLimit, and the next tick fires a volley and resets it, so the
	 * default of 20 fires every 21 shooting ticks.
	 */
	private int delayLimit;
	private int delayCounter;
	/**
	 * Even rows pass true as the arc's dir flag and odd rows pass false.
	 */
	private int[][] spawnOffsets;
	
	private Sprite[] childSprites;
	private SpriteAnimation2 missileTemplate;
	private int shotSpeed;
	
	/**
	 * Slot 0 fires missiles, slot 1 spawns clones and slot 2 starts shooting. A counter fires once
	 * it already equals its interval, so an interval of n triggers every n+1 ticks and an unset 0
	 * triggers every tick.
	 */
	private int[] intervals = new int[3];
	private int[] counters = new int[3];
	private int cycleLimit;
	private int cycleCounter;
	
	/**
	 * Each component lies in -29..29, because Java's % keeps the sign of nextInt().
	 */
	private FrameData[] scatterPoints;
	private int orbiterIndex;
	
	public Turret()
	{
		delayLimit = 20;
		spawnOffsets = new int[][]{ { 40, 50 }, { 40, 50 }};
		loadFrames();
		
		scatterPoints = new FrameData[6];
		
		Random random = new Random();
		for(int i=0; i<scatterPoints.length; i++){
			int x = random.nextInt() % 30;
			int y = random.nextInt() % 30;
			scatterPoints[i] = new FrameData(x,y);
		}
	}
	
	/**
	 * Must be called before alive updates, because slot 0 dereferences missileTemplate when it triggers.
	 */
	public final void setMissileTemplate(SpriteAnimation2 template, int interval){
		this.missileTemplate = template;
		intervals[0] = interval;
	}
	
	/**
	 * Must be called before alive updates, because slot 1 walks childSprites when it triggers.
	 */
	public final void setSpawnSprites(Sprite[] children, int interval){
		this.childSprites = children;
		intervals[1] = interval;
	}
	
	/**
	 * Rebuilds spawnOffsets with spawnCount entries per row, all 40 in row 0 and all 50 in row 1.
	 * For example, spawnCount 3 makes each volley six arcs.
	 */
	public final void configure(int cycleLimit, int shotSpeed, int interval, int spawnCount){
		this.cycleLimit = cycleLimit;
		this.shotSpeed = shotSpeed;
		intervals[2] = interval;
		this.spawnOffsets = new int[2][spawnCount];
		
		for(int row=0; row<spawnOffsets.length; row++){
			for(int col=0; col<spawnOffsets[row].length; col++){
				this.spawnOffsets[row][col] = 40 + (row * 10);
			}
		}
	}
	
	public final void draw(Graphics graphics, int xOffset, int yOffset)
	{
		switch (state) {
		case 1: // alive
			GfxUtil.draw(graphics, frames[side][phase][frameGroup][frameIndex],
					FixedMath.toInt(posX) + xOffset, FixedMath.toInt(posY) + yOffset);
			break;
			
		case 2: // exploding
			GfxUtil.draw(graphics, frames[side][phase][frameGroup][frameIndex],
					FixedMath.toInt(posX) + xOffset, FixedMath.toInt(posY) + yOffset);
			if(exitFrame < exitFrames.length) {
				// The explosion frame is offset by the current scatter point, so each burst
				// appears at a different spot.
				GfxUtil.draw(graphics, exitFrames[exitFrame],
					xOffset + FixedMath.toInt(posX) + scatterPoints[orbiterIndex].x, 
						yOffset + FixedMath.toInt(posY) + scatterPoints[orbiterIndex].y);
			}
			break;
			
		case 4: // transforming
			GfxUtil.draw(graphics, altFrames[side][frameIndex], 
					FixedMath.toInt(posX) + xOffset,
					FixedMath.toInt(posY) + yOffset);
			break;
		}
	}

	/**
	 * Any change of direction resets the group to neutral. Only the two real transitions enter
	 * state 4, starting the strip at its first frame or at its last. phase changes only when
	 * update finishes the strip.
	 */
	private void setDirection(int direction)
	{
		this.direction = direction;
		if(this.direction != phase)
		{
			this.frameGroup = 1;
			
			if(this.direction == 0 && phase == 1){ // standby to shooting
				// begin animation
				this.frameIndex = 0;
				state = 4;
			}
			else if(this.direction == 1 && phase == 0) { // shooting to standby
				// begin animation
				this.frameIndex = altFrames[side].length - 1;
				state = 4;
			}
		}
	}
	
	public final void start()
	{
		state = 1;
		// side is provisional here; the next update recomputes it from angle.
		side = 1;
		phase = 1;
		direction = phase;
		frameIndex = 0;
		
		// Starting on a steady group avoids playing a transition strip at launch.
		if(FixedMath.toInt(velocityX) == 0){
			frameGroup = 1;
		}
		else if(FixedMath.toInt(velocityX) < 0){
			frameGroup = 0;
		}
		else{
			frameGroup = 2;
		}
		
		GfxUtil.setCurrentFrame(getCurrentFrame());
		GfxUtil.resetAnimation(getCurrentFrame());		
	}

	public final void die()
	{
		state = 2;
		orbiterIndex = 0;
		exitFrame = 0;
	}
	
	public final void update()
	{
		// side is 0 for angles 0, 1 and 7, and 1 otherwise.
		if (angle != 0 && angle != 7 && angle != 1)
		{
			this.side = 1;
		}
		else
		{
			this.side = 0;
		}
		
		switch (state) {
		case 1: // alive
			move();
			
			// At zero velocity a steady group unwinds its transition strip backward and then
			// returns to neutral at frame 0. Neutral itself simply loops.
			if(FixedMath.toInt(velocityX) == 0)
			{
				if(frameGroup == 0){
					frameGroup = 3;
					frameIndex = frames[side][phase][3].length - 1;
				}
				else if(frameGroup == 3){
					if(frameIndex > 0){
						frameIndex--;
					}
					else{
						frameGroup = 1;
						frameIndex = 0;
					}
				}
				else if(frameGroup == 2){
					frameGroup = 4;
					frameIndex = frames[side][phase][4].length - 1;
				}
				else if(frameGroup == 4){
					if(frameIndex > 0){
						frameIndex--;
					}
					else{
						frameGroup = 1;
						frameIndex = 0;
					}
				}
				else{
					frameIndex = ++frameIndex % frames[side][phase][frameGroup].length;
				}
			}
			else if(FixedMath.toInt(velocityX) < 0)
			{	
				if(frameGroup == 2){
					frameGroup = 4;
					frameIndex = frames[side][phase][4].length - 1;
				}
				else if(frameGroup == 4){
					if(frameIndex > 0){
						frameIndex--;
					}
					else{
						frameGroup = 3;
						frameIndex = 0;
					}
				}
				else if(frameGroup == 1){
					frameGroup = 3;
					frameIndex = 0;
				}
				else if(frameGroup == 3){
					if(frameIndex < frames[side][phase][3].length - 1){
						frameIndex++;
					}
					else{
						frameGroup = 0;
						frameIndex = 0;
					}
				}
				else{
					frameIndex = ++frameIndex % frames[side][phase][0].length;
				}
			}
			else
			{		
				if(frameGroup == 0){
					frameGroup = 3;
					frameIndex = frames[side][phase][3].length - 1;
				}
				else if(frameGroup == 3){
					if(frameIndex > 0){
						frameIndex--;
					}
					else{
						frameGroup = 4;
						frameIndex = 0;
					}
				}
				else if(frameGroup == 1){
					frameGroup = 4;
					frameIndex = 0;
				}
				else if(frameGroup == 4){
					if(frameIndex < frames[side][phase][4].length - 1){
						frameIndex++;
					}
					else{
						frameGroup = 2;
						frameIndex = 0;
					}
				}
				else{
					frameIndex = ++frameIndex % frames[side][phase][2].length;
				}
			}
			
			if(phase == 0)
			{
				if(delayCounter < delayLimit){
					delayCounter++;
				}
				else
				{
					for(int i=0; i<spawnOffsets.length; i++){
						boolean dir;
						if(i%2 == 0){
							dir = true;
						}
						else{
							dir = false;
						}
						
						for(int k=0; k<spawnOffsets[i].length; k++){
							ArcEffect arc = StageManager.getInstance().obtainSpark(false);
							arc.setup(posX, posY, spawnOffsets[i][k], shotSpeed, dir, false);
							arc.start();
						}
					}
					
					delayCounter = 0;
				}
				
				// Past cycleLimit, setDirection(1) switches to state 4. cycleCounter is reset only
				// by resetCycle.
				if(cycleCounter < cycleLimit){
					cycleCounter++;
				}
				else{
					setDirection(1);
				}
			}
			
			for(int i=0; i<intervals.length; i++)
			{
				// This reads as phase == 1 || (phase == 0 && i != 2), so slot 2 counts only in
				// standby. A slot that comes due on the tick state 4 began resets without firing,
				// because the trigger methods check state == 1.
				if(phase == 1 || phase == 0 && i != 2)
				{
					if(counters[i] < intervals[i]){
						counters[i]++;
					}
					else
					{
						switch(i){
						case 0:
							fireMissile();
							break;
						case 1:
							spawnChildren();
							break;
						case 2:
							resetCycle();
							break;
						}
						
						counters[i] = 0;
					}
				}
			}
			break;

		case 2: // exploding
			// With n exit frames each burst takes n+1 ticks, so the whole explosion takes 6(n+1)
			// ticks.
			if(exitFrame < exitFrames.length){
				exitFrame++;
			}
			else{
				if(orbiterIndex < scatterPoints.length - 1){
					this.exitFrame = 0;
					this.orbiterIndex++;
				}
				else{
					state = 3;
				}
			}
			break;

		case 4: // transforming
			if(direction == 0 && phase == 1) // standby to shooting
			{
				if(frameIndex < altFrames[side].length - 1){
					frameIndex++;
				}
				else{
					frameIndex = 0;
					// frameGroup is still neutral from setDirection, so the new phase resumes on
					// group 1.
					phase = this.direction;
					state = 1;
					
					GfxUtil.setCurrentFrame(getCurrentFrame());
					GfxUtil.resetAnimation(getCurrentFrame());
				}
			}
			else if(direction == 1 && phase == 0) // shooting to standby
			{
				if(frameIndex > 0){
					frameIndex--;
				}
				else{
					frameIndex = 0;
					phase = this.direction;
					state = 1;
					
					GfxUtil.setCurrentFrame(getCurrentFrame());
					GfxUtil.resetAnimation(getCurrentFrame());
				}
			}
			break;
		}
	}
	
	public final void attack(){
		// Calls fire on every child and does nothing when there are none.
		if(children != null)
		{
			for(int i=0; i<children.length; i++)
			{
				children[i].fire();
			}
		}
	}
	
	public final void loadFrames()
	{
		// The update code reads strip lengths for every combination, so all twenty movement strips
		// must be loaded.
		frames[0][1][1] = GfxUtil.loadFrames(438);
    	frames[0][1][3] = GfxUtil.loadFrames(439);
    	frames[0][1][0] = GfxUtil.loadFrames(440);
    	frames[0][1][4] = GfxUtil.loadFrames(441);
    	frames[0][1][2] = GfxUtil.loadFrames(442);
    	
    	frames[1][1][1] = GfxUtil.loadFrames(443);
    	frames[1][1][3] = GfxUtil.loadFrames(444);
    	frames[1][1][0] = GfxUtil.loadFrames(445);
    	frames[1][1][4] = GfxUtil.loadFrames(446);
    	frames[1][1][2] = GfxUtil.loadFrames(447);
    	
    	frames[0][0][1] = GfxUtil.loadFrames(448);
    	frames[0][0][3] = GfxUtil.loadFrames(449);
    	frames[0][0][0] = GfxUtil.loadFrames(450);
    	frames[0][0][4] = GfxUtil.loadFrames(451);
    	frames[0][0][2] = GfxUtil.loadFrames(452);
    	
    	frames[1][0][1] = GfxUtil.loadFrames(453);
    	frames[1][0][3] = GfxUtil.loadFrames(454);
    	frames[1][0][0] = GfxUtil.loadFrames(455);
    	frames[1][0][4] = GfxUtil.loadFrames(456);
    	frames[1][0][2] = GfxUtil.loadFrames(457);
    	
    	altFrames[0] = GfxUtil.loadFrames(463);
    	altFrames[1] = GfxUtil.loadFrames(464);
    	
    	exitFrames = GfxUtil.loadFrames(190);
    	
    	frameIndex = 0;
	}
	
	public final FrameData[] getCollisionPoints(int boundingBoxDir)
	{
		// Exploding and transforming turrets return null.
		if(state == 1){
			return Actor.findPoints(frames[side][phase][frameGroup][frameIndex], boundingBoxDir);
		}
		else{
			return null;
		}
	}
	
	public final short getCurrentFrame()
	{
		if(state == 1){
			return frames[side][phase][frameGroup][frameIndex];
		}
		else if(state == 2){
			return exitFrame < exitFrames.length ? exitFrames[exitFrame] : -1;
		}
		else if(state == 4){
			return altFrames[side][frameIndex];
		}
		
		// States without a frame, such as 3, return -1.
		return -1;
	}
	
	private void fireMissile(){
		if (state == 1){
			SpriteAnimation2 bullet = StageManager.getInstance().obtainBullet(false);
			// The pooled bullet takes the template's settings, then the turret's position and the
			// template's velocity.
			missileTemplate.copyTo(bullet);
			bullet.setPosition(posX, posY);
			bullet.setVelocity(missileTemplate.velocityX, missileTemplate.velocityY);
			bullet.start();
		}
	}
	
	private void spawnChildren(){
		if(state == 1){
			for(int i=0; i<childSprites.length; i++){
				// copy does not carry position or velocity, so both are taken from the template
				// before the clone starts.
				Sprite clone = (Sprite)childSprites[i].copy(); 
				clone.loadFrames();
				clone.setPosition(childSprites[i].posX, childSprites[i].posY);
				clone.setVelocity(childSprites[i].velocityX, childSprites[i].velocityY);
				clone.start();
				StageManager.getInstance().addEnemy(clone, false);
			}
		}
	}
	
	private void resetCycle(){
		// Restarts the shooting-phase count and requests the standby-to-shooting transform.
		if(state == 1){
			cycleCounter = 0;
			setDirection(0);
		}
	}
}
