/*
 * Launches a unit from a slot on its owner's current frame. In state 1 it moves, and after attack
 * it plays the walk frames once and fires its children at the end. In state 2 it is steered by a
 * SteeringBehavior2 tied to the owner and slot and plays a trail animation, after which isFinished
 * reports true.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Unit extends Sprite {
	public Unit(SequenceSprite owner, int type) {
		this.kind = type;
		int slot = 0;

		// The kind picks which collision point of the owner's frame is the start slot; an unknown
		// kind keeps slot 0 and loads no walk or fire frames.
		switch (type) {
		case TYPE_PINK:
			slot = MIDDLE_LEFT;
			break;
			
		case TYPE_BLUE:
			slot = BOTTOM_LEFT;
			break;
			
		case TYPE_YELLOW:
			slot = BOTTOM_RIGHT;
			break;
		}

		loadFrames();
		FrameData p = Actor.findPoints(owner.getCurrentFrame(), (GfxUtil
				.directionCount(8)))[slot];
		// The start position is the owner's position plus the slot point, taken in whole pixels.
		setPositionAndVelocity( FixedMath.add(owner.posX, FixedMath.fromInt(p.x)), FixedMath
				.add(owner.posY, FixedMath.fromInt(p.y)), FixedMath.fromInt(FIRE_SPEED), FIRE_ANGLE);
		this.behavior = new SteeringBehavior2(owner, GfxUtil
				.directionCount(8), slot);
		this.behavior.second = this;

	}

	public final void draw(Graphics g, int originX, int originY) {
		switch (state) {
		case 1:
			GfxUtil.drawFrame(g, walkFrames[frameIndex], originX
					+ FixedMath.toInt(posX), originY + FixedMath.toInt(posY));
			break;

		case 2:
			GfxUtil.drawFrame(g, fireFrames[0], originX + FixedMath.toInt(posX),
					originY + FixedMath.toInt(posY));
			// frameIndex reaches trailFrames.length once the trail ends, so the overlay stops
			// then.
			if (frameIndex < trailFrames.length)
				GfxUtil.drawFrame(g, trailFrames[frameIndex], originX
						+ FixedMath.toInt(posX), originY
						+ FixedMath.toInt(posY));
			break;
		}
	}

	public final void start() {
		state = 1;
		frameIndex = 0;
		animating = false;
	}

	public final void die() {
		state = 2;
		frameIndex = 0;
	}

	public final void finish() {
		state = 3;
	}

	public final boolean isFinished() {
		// True only in state 2 once the trail has run all the way; this does not change state,
		// which finish does.
		if (state == 2 && frameIndex == trailFrames.length)
			return true;
		return false;
	}

	public final void update() {
		switch (state) {
		case 1:
			move();
			// Without a pending attack, the walk frame stays at 0.
			if (animating) {
				if (frameIndex < walkFrames.length - 1)
					frameIndex++;
				else {
					if (children != null) {
						for (int i = 0; i < children.length; i++)
							children[i].fire();
					}
					animating = false;
				}
				return;
			}
			frameIndex = 0;
			return;
			
		case 2:
			if (behavior != null)
				behavior.apply();

			// Velocity is scaled by SaveData.startingLevel with a fixed-point multiply, so a value
			// equal to FixedMath.fromInt(1) leaves it unchanged.
			posX = FixedMath.add(posX, FixedMath.multiply(velocityX,
					SaveData.startingLevel));
			posY = FixedMath.add(posY, FixedMath.multiply(velocityY,
					SaveData.startingLevel));

			if (frameIndex < trailFrames.length)
				frameIndex++;
			break;
		}
	}

	public final void attack() {
		animating = true;
		frameIndex = 0;
	}

	public final void loadFrames() {
		switch (kind) {
		case TYPE_PINK:
			walkFrames = GfxUtil.loadFrameData(110);
			fireFrames = GfxUtil.loadFrameData(112);
			break;
			
		case TYPE_BLUE:
		case TYPE_YELLOW:
			walkFrames = GfxUtil.loadFrameData(111);
			fireFrames = GfxUtil.loadFrameData(113);
			break;
		}
		trailFrames = GfxUtil.loadFrameData(190);
	}

	public final FrameData[] getCollisionPoints(int childType) {
		if (state == 1)
			return Actor.findPoints(walkFrames[frameIndex], childType);
		else
			return null;
	}

	public final short getCurrentFrame() {
		switch (state) {
		case 1:
			return walkFrames[frameIndex];

		case 2:
			return fireFrames[0];
		}
		return -1;
	}

	private static final int TYPE_PINK = 0;
	private static final int TYPE_BLUE = 1;
	private static final int TYPE_YELLOW = 2;
	
	private static final int MIDDLE_LEFT = 0;
	private static final int BOTTOM_LEFT = 1;
	private static final int BOTTOM_RIGHT = 2;
	
	private static final int FIRE_SPEED = 10;
	private static final int FIRE_ANGLE = 90;
	private int kind;
	private short[] walkFrames;
	private short[] trailFrames;
	private short[] fireFrames;
	private int frameIndex;
	private boolean animating;
}
