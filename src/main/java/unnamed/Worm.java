/*
 * Draws and times a vertical column that tracks a target at a set range and reaches from there to
 * the top of the screen when angle is 0 or to the bottom when it is 4. update follows the target,
 * cycles the base and tip animations, and runs an extend phase while the timer stays under layer;
 * it then rewinds the shot frames and ends in state 3. draw stacks head segments, or shot frames
 * while they play, along offset pixels from the base. findHit measures how far along that column a
 * matching body part of another actor lies.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Worm extends Actor {

	
	// actors can have different variations, which is set by this method 
	public final void setVariant(int variant)
	{
        
		this.variant = variant;
		
		// Variants 0 to 6 load frames; any other value keeps the previous arrays.
		loadFrames();
	
	}
	
	// worms can have different speeds, which are set by this method 
	public final void setSpeed(int speed)
	{
		
		// Only copy passes this on; nothing else in this class reads it.
		this.speed= speed;
		
		
	
	}
	
	// sets the offset of the worm from its target 
	public final void setRange(int x, int y){
		
		// Added in whole pixels to the target position on each update to place the base.
		this.rangeX = x;
		this.rangeY = y; 
		
	}	
	
	// draws the worm 
	public final void draw(Graphics g, int originX, int originY) {
		
		// number of segments needed to cover the current length, and the pixels left over for the last one 
		int framesNeeded = (offset / frameHeight) + 1;
		// E.g. offset 50 with frameHeight 16 gives four segments, three full ones and a last one 2
		// pixels high; an exact multiple leaves a last segment of zero height.
		int remainingPixels = offset % frameHeight;
		
		// use the shot frames while they are still playing 
		if(shotStep < shotFrames.length)
		{
			// Each full segment is centred halfFrameHeight past its start, going up from the base
			// for angle 0 and down for any other angle.
			for (int i = 0; i <framesNeeded; i++)
			{
				
				if(i < (framesNeeded -1))
				{
					if(angle == 0)
					{
						
						GfxUtil.drawFrame(g, shotFrames[shotStep], originX + FixedMath.toInt(posX), originY + FixedMath.toInt(posY) - (i * frameHeight) - halfFrameHeight);
						
					}
					else
					{
						GfxUtil.drawFrame(g, shotFrames[shotStep], originX + FixedMath.toInt(posX), originY + FixedMath.toInt(posY) + (i * frameHeight) + halfFrameHeight);
						
					}
					
				}
				else
				{
					
					if(angle == 0)
					{
			
						// The last segment is clipped to a frameWidth by remainingPixels region;
						// going up it starts remainingPixels above the segment's start, and going
						// down it starts at the segment's start.
						GfxUtil.drawFrameRegion(g, shotFrames[shotStep], originX + FixedMath.toInt(posX), 
								originY + FixedMath.toInt(posY) - (i * frameHeight) - halfFrameHeight, originX + FixedMath.toInt(posX)-(frameWidth/2), originY + FixedMath.toInt(posY)- (i * frameHeight) - remainingPixels, frameWidth, remainingPixels);						 	
					}
					else
					{
						
						GfxUtil.drawFrameRegion(g, shotFrames[shotStep], originX + FixedMath.toInt(posX), 
								originY + FixedMath.toInt(posY) + (i * frameHeight) + halfFrameHeight, originX + FixedMath.toInt(posX)-(frameWidth/2), originY + FixedMath.toInt(posY) + (i * frameHeight) , frameWidth, remainingPixels);						 	
						
						
					}
				
					
				}
			
			}
			
			// if angle is 0, draw body frame, else the reversed one 
			if (angle == 0)
			{
				
				// draw the base of the worm 
				GfxUtil.drawFrame(g, bodyFrames[bodyIndex], originX + FixedMath.toInt(posX), originY + FixedMath.toInt(posY));
				
			}
			else // the worm points downwards 
			{
				// draw the base of the worm 
				GfxUtil.drawFrame(g, tailFrames[bodyIndex], originX + FixedMath.toInt(posX), originY + FixedMath.toInt(posY));		
			}
			
			// when firing, draw the tip at the end of the worm 
			if (firing)
			{
				// The tip sits offset pixels from the base at the far end of the column; as with
				// the base, the body and tail frame sets swap roles when the worm points down.
				if(angle == 0)
				GfxUtil.drawFrame(g, tailFrames[tailIndex], originX + FixedMath.toInt(posX), originY + FixedMath.toInt(posY) - offset);
				else
				{
					GfxUtil.drawFrame(g, bodyFrames[tailIndex], originX + FixedMath.toInt(posX), originY + FixedMath.toInt(posY) + offset);
				}
			}
				
			
		}
		else // draw normal worm 
		{

			// Same layout as the shot branch, with the current head frame in place of the shot
			// frame.
			for (int i = 0; i <framesNeeded; i++)
			{
				
				if(i < (framesNeeded -1))
				{
					
					if(angle == 0)
					{
						GfxUtil.drawFrame(g, headFrames[headIndex], originX + FixedMath.toInt(posX), originY + FixedMath.toInt(posY) - (i * frameHeight) - halfFrameHeight);
						
					}
					else
					{
						GfxUtil.drawFrame(g, headFrames[headIndex], originX + FixedMath.toInt(posX), originY + FixedMath.toInt(posY) + (i * frameHeight) + halfFrameHeight);
						
					}
					
				}
				else
				{
					
					if(angle == 0)
					{
			
						GfxUtil.drawFrameRegion(g, headFrames[headIndex], originX + FixedMath.toInt(posX), 
								originY + FixedMath.toInt(posY) - (i * frameHeight) - halfFrameHeight, originX + FixedMath.toInt(posX)-(frameWidth/2), originY + FixedMath.toInt(posY)- (i * frameHeight) - remainingPixels, frameWidth, remainingPixels);						 	
					}
					else
					{
						
						GfxUtil.drawFrameRegion(g, headFrames[headIndex], originX + FixedMath.toInt(posX), 
								originY + FixedMath.toInt(posY) + (i * frameHeight) + halfFrameHeight, originX + FixedMath.toInt(posX)-(frameWidth/2), originY + FixedMath.toInt(posY) + (i * frameHeight) , frameWidth, remainingPixels);						 	
						
						
					}
				
					
				}
			
			}

			// if angle is 0, draw body frame, else the reversed one 
			if (angle == 0)
			{
				
				// draw the base of the worm 
				GfxUtil.drawFrame(g, bodyFrames[bodyIndex], originX + FixedMath.toInt(posX), originY + FixedMath.toInt(posY));
				
			}
			else // the worm points downwards 
			{
				// draw the base of the worm 
				GfxUtil.drawFrame(g, tailFrames[bodyIndex], originX + FixedMath.toInt(posX), originY + FixedMath.toInt(posY));		
			}
			
			// when firing, draw the tip at the end of the worm 
			if (firing)
			{
				if(angle == 0)
				GfxUtil.drawFrame(g, tailFrames[tailIndex], originX + FixedMath.toInt(posX), originY + FixedMath.toInt(posY) - offset);
				else
				{
					GfxUtil.drawFrame(g, bodyFrames[tailIndex], originX + FixedMath.toInt(posX), originY + FixedMath.toInt(posY) + offset);
				}
			}
		}		
			
	}

	public final Actor copy() {
		
		
		// Only variant, layer, speed and angle are copied; target, range and firing keep their
		// defaults, so the clone needs a target before its update runs.
		Worm clone = new Worm();
		clone.setVariant(variant);
		clone.layer = layer; 
		clone.setSpeed(speed);
		clone.angle = angle;		
		
		return clone;
	}

	@Override
	public final void die() {
		

	}

	// the worm has no child points 
	@Override
	public final FrameData[] getCollisionPoints(int frame) {
		return null;
	}

	// the worm has no current frame of its own 
	@Override
	public final short getCurrentFrame() {
		return -1;
	}

	/**
	 * Returns the distance along the column from the base to the last part of the player's current
	 * frame that has the given type and overlaps the column, or -1 when none does. Overlap is a
	 * centre-distance test on each axis: horizontally against half the part width plus
	 * frameWidth/2, vertically against the column's middle, which lies offset/2 from the base.
	 */
	public final int findHit(Actor player, int type) {
		
		int result = -1; 
		
		// Pointing down, the column spans posY to posY + offset, and the result is the part's top
		// minus the base.
		if(angle == 4)
		{
			// get the different body parts of the player graphics corresponding to the current player frame 
			short[] parts = GfxUtil.partGroups[player.getCurrentFrame()];
			
			boolean hit = false;
			
			for(int k =0; k < parts.length ; k++)
			{
				if(type == GfxUtil.partType[parts[k]])
				{
					
					short partX = GfxUtil.partX[parts[k]];
					short partY = GfxUtil.partY[parts[k]];
					short partWidth = GfxUtil.partWidth[parts[k]];
					short partHeight = GfxUtil.partHeight[parts[k]];
					
					// ActorSprite and Enemy positions are moved into screen space the same way
					// update does it, by subtracting cameraX in whole pixels and scrollOffset in
					// fixed point.
					if(player instanceof ActorSprite || player instanceof Enemy)
					{			
						
						if(Math.abs(FixedMath.toInt(posX) - (partX + FixedMath.toInt(player.posX) - LevelScreen.cameraX + (partWidth/2)))
								<= ((partWidth/2) + (frameWidth/2)) && Math.abs((FixedMath.toInt(posY)+ (offset/2)) - (partY + FixedMath.toInt(FixedMath.subtract(player.posY, LevelScreen.scrollOffset))+ (partHeight/2))) <= ((partHeight/2)+(offset/2)))
						{
							
							hit = true;
									
						}
							if(hit)
							{
								// Later matching parts overwrite result, so the last overlapping
								// part in the group wins.
								result = partY + FixedMath.toInt(FixedMath.subtract(player.posY, LevelScreen.scrollOffset)) - FixedMath.toInt(posY);					
								hit = false;
							}
					}
					else
					{
											
						if(Math.abs(FixedMath.toInt(posX) - (partX + FixedMath.toInt(player.posX)+ (partWidth/2))) <= ((partWidth/2) + (frameWidth/2))
								&& Math.abs((FixedMath.toInt(posY)+ (offset/2)) - (partY + FixedMath.toInt(player.posY) + (partHeight/2))) <= ((partHeight/2)+(offset/2)))
								{
									hit = true;
									
								}	
					
						
							if(hit)
							{
								 result = (partY + FixedMath.toInt(player.posY)) - FixedMath.toInt(posY);					
								hit = false;
							
							}
								
							

					}

				}
				
			}
			
		}
		else
		{

			// get the different body parts of the player graphics corresponding to the current player frame 
			short[] parts = GfxUtil.partGroups[player.getCurrentFrame()];
			
			// Pointing up, the column spans posY - offset to posY, and the result is the base
			// minus the part's bottom; e.g. a base at 100 and a part from 40 to 60 give 40.
			boolean hit = false;
			
			for(int k =0; k < parts.length ; k++)
			{
				if(type == GfxUtil.partType[parts[k]])
				{
					
					short partX = GfxUtil.partX[parts[k]];
					short partY = GfxUtil.partY[parts[k]];
					short partWidth = GfxUtil.partWidth[parts[k]];
					short partHeight = GfxUtil.partHeight[parts[k]];
					
					if(player instanceof ActorSprite || player instanceof Enemy)
					{			
						
						if(Math.abs(FixedMath.toInt(posX) - (partX + FixedMath.toInt(player.posX) - LevelScreen.cameraX + (partWidth/2)))
								<= ((partWidth/2) + (frameWidth/2)) && Math.abs((FixedMath.toInt(posY)- (offset/2)) - (partY + FixedMath.toInt(FixedMath.subtract(player.posY, LevelScreen.scrollOffset))+ (partHeight/2))) <= ((partHeight/2)+(offset/2)))
						{
							
							hit = true;
									
						}
							if(hit)
							{
								result = FixedMath.toInt(posY) - (partY + FixedMath.toInt(FixedMath.subtract(player.posY, LevelScreen.scrollOffset)) + partHeight );					
								hit = false;
							}
					}
					else
					{
											
						if(Math.abs(FixedMath.toInt(posX) - (partX + FixedMath.toInt(player.posX)+ (partWidth/2))) <= ((partWidth/2) + (frameWidth/2))
								&& Math.abs((FixedMath.toInt(posY)- (offset/2)) - (partY + FixedMath.toInt(player.posY) + (partHeight/2))) <= ((partHeight/2)+(offset/2)))
								{
									hit = true;
									
								}	
					
						
							if(hit)
							{
								 result = FixedMath.toInt(posY) - (partY + FixedMath.toInt(player.posY) + partHeight ) ;					
								hit = false;
							
							}
								
							

					}

				}
				
			}
	
		}
		
		return result;  
			
		 	
	}

	
	
	@Override
	public final void attack() {
		
	
	}

	@Override
	public final void start() {

		
		// Resets the worm for reuse: shot frames play from the first, the column is empty and the
		// extend timer starts at zero.
		state = 1;
		
		// frame information
		headIndex = 0; 
		bodyIndex = 0; 
		tailIndex = 0; 
		shotStep = 0; 
		offset = 0; 
		timer =FixedMath.fromInt(0);
	}

	@Override
	public final void update() {
		
		
		switch (state)
		{
			case 1:
			
				// follow the target at the configured range 
				
				if(target.state != 2  && target.state !=  3)
				{
					// for these actor types, take the camera offset into account 
					if(target instanceof ActorSprite || target instanceof Enemy)
					{
						// cameraX is in whole pixels and needs fromInt, while scrollOffset is
						// already fixed point.
						posX =  FixedMath.add((FixedMath.subtract(target.posX, FixedMath.fromInt(LevelScreen.cameraX))), FixedMath.fromInt(rangeX));
						posY =  FixedMath.add((FixedMath.subtract(target.posY, LevelScreen.scrollOffset)), FixedMath.fromInt(rangeY));
					}
					else
					{
						posX = FixedMath.add(target.posX, FixedMath.fromInt(rangeX));
						posY =  FixedMath.add(target.posY, FixedMath.fromInt(rangeY));
					}		
					
					// Base and tip animations loop on every tick while the target lives, in both
					// phases.
					tailIndex = ++tailIndex % tailFrames.length;
					bodyIndex = ++bodyIndex % bodyFrames.length;
										
					// layer is the extend duration in timer units; the timer grows by
					// SaveData.startingLevel per tick, so if that equals one whole unit, a layer
					// of 20 lasts 20 ticks.
					if(FixedMath.toInt(timer) < layer)
					{
						
						// update the head
						if(shotStep < shotFrames.length)
						shotStep++;
						else
						{
							// Head frames loop only once every shot frame has played.
							headIndex = ++headIndex % headFrames.length;
						}
						
						// extend the worm 
						timer = FixedMath.add(timer , SaveData.startingLevel);
						
						// offset is the whole distance from the base to the screen edge, taken
						// again each tick as the target moves; angles other than 0 and 4 keep the
						// previous offset.
						if(angle == 0)
							offset = FixedMath.toInt(posY);
						else
							if(angle == 4)
								offset = Screen.height -  FixedMath.toInt(posY);
						
					}
					else
					{
						// Retraction plays the shot frames backward, one per tick, and draw shows
						// them again as soon as shotStep drops below their count.
						if(shotStep > 0)
						{	
							// retract the worm 
							shotStep--;
							
							if(angle == 0)
								offset = FixedMath.toInt(posY);
							else
								if(angle == 4)
									offset = Screen.height -  FixedMath.toInt(posY);
							
						}
						else
						{
							// fully retracted, so the worm is done 
							offset = 0; 
							state = 3;
						}
						
						
							
					}
						
				}
				else
				{
					
				
					// A target in state 2 or 3 ends the worm at once, without retracting.
					state = 3;
				}
			
					
			break;
			
		}
	}
	
	public final void loadFrames() {
		// Variant 0 has its own base and tip frames, while variants 1 to 6 share theirs and differ
		// only in head and shot frames.
		if (variant == 0) {
			bodyFrames = GfxUtil.loadFrameData(241);
			tailFrames = GfxUtil.loadFrameData(242);
			headFrames = GfxUtil.loadFrameData(244);
			shotFrames = GfxUtil.loadFrameData(243);
		} else if (variant == 1) {
			bodyFrames = GfxUtil.loadFrameData(245);
			tailFrames = GfxUtil.loadFrameData(246);
			headFrames = GfxUtil.loadFrameData(248);
			shotFrames = GfxUtil.loadFrameData(247);
		} else if (variant == 2) {
			bodyFrames = GfxUtil.loadFrameData(245);
			tailFrames = GfxUtil.loadFrameData(246);
			headFrames = GfxUtil.loadFrameData(250);
			shotFrames = GfxUtil.loadFrameData(249);
		} else if (variant == 3) {
			bodyFrames = GfxUtil.loadFrameData(245);
			tailFrames = GfxUtil.loadFrameData(246);
			headFrames = GfxUtil.loadFrameData(252);
			shotFrames = GfxUtil.loadFrameData(251);
		} else if (variant == 4) {
			bodyFrames = GfxUtil.loadFrameData(245);
			tailFrames = GfxUtil.loadFrameData(246);
			headFrames = GfxUtil.loadFrameData(254);
			shotFrames = GfxUtil.loadFrameData(253);
		} else if (variant == 5) {
			bodyFrames = GfxUtil.loadFrameData(245);
			tailFrames = GfxUtil.loadFrameData(246);
			headFrames = GfxUtil.loadFrameData(256);
			shotFrames = GfxUtil.loadFrameData(255);
		} else if (variant == 6) {
			bodyFrames = GfxUtil.loadFrameData(245);
			tailFrames = GfxUtil.loadFrameData(246);
			headFrames = GfxUtil.loadFrameData(258);
			shotFrames = GfxUtil.loadFrameData(257);
		}
		// segment size is taken from the second head frame
		frameWidth = GfxUtil.frameWidth(headFrames[1]);
		frameHeight = GfxUtil.frameHeight(headFrames[1]);
		// Used by draw to centre each full segment on its slot.
		halfFrameHeight = frameHeight / 2;
	}
	
	

	private int variant;
	
	private short[] headFrames; 
	
	private int headIndex, bodyIndex, tailIndex, shotStep; 

	private int frameWidth, frameHeight;
	
	private short[] shotFrames;
	
	private short[] tailFrames;

	private short[] bodyFrames;
	
	private int halfFrameHeight; 
	
	/**
	 * Column length in pixels from the base, set by update and read by draw and findHit.
	 */
	public int offset; 
	
	/**
	 * Extend duration, compared against the whole part of timer.
	 */
	public int layer;
	
	/**
	 * Fixed-point extend timer, reset by start.
	 */
	private int timer; 
	
	/**
	 * Only decides whether draw shows the tip frame.
	 */
	public boolean firing = false;
	
	/**
	 * Actor followed on each update; its entering state 2 or 3 ends the worm.
	 */
	public Actor target;
	
	private int rangeX;
	
	private int rangeY;
	
	
}
