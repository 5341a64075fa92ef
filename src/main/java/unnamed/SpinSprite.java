/*
 * Orbits a turret around its owner: each update widens the radius by one unit up to maxSteps,
 * turns it 10 degrees, places it at the owner's position plus that polar offset and updates its
 * children. When the owner enters state 2 or 3, the turret plays its idle frames once and then
 * reaches state 3.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpinSprite extends Sprite {
	public SpinSprite(Actor owner, int maxSteps, int angle) {
		this.maxSteps = maxSteps;
		this.angle = angle;

		loadFrames();
		this.owner = owner;
	}

	public final void setAngle(int angle) {
		// Restarting the radius at zero makes a restarted turret grow out from the owner again.
		steps = 0;
		hp = dirY;
		this.angle = angle;
	}

	public final void draw(Graphics g, int originX, int originY) {
		switch (state) {
		case 1:
			GfxUtil.drawFrame(g, spinFrames[frameIndex], FixedMath
					.toInt(posX)
					+ originX, FixedMath.toInt(posY) + originY);
			break;

		case 2:
			GfxUtil.drawFrame(g, idleFrames[frameIndex], FixedMath
					.toInt(posX)
					+ originX, FixedMath.toInt(posY) + originY);
			break;
		}
	}

	public final void start() {
		state = 1;
		frameIndex = 0;
	}

	public final void die() {
		state = 2;
		frameIndex = 0;
	}

	public final void update() {
		switch (state) {
		case 1:

			if (owner.state == 2 || owner.state == 3) {
				die();
				return;
			}

			if (steps < maxSteps)
				steps++;
			// angle keeps growing past 360 here; Fortress wraps it with % 360 when it spaces
			// turrets from it.
			angle += angleStep;
			posX = FixedMath.add(Angles.offsetX(FixedMath.fromInt(steps),
					angle), owner.posX);
			posY = FixedMath.add(Angles.offsetY(FixedMath.fromInt(steps),
					angle), owner.posY);

			if (children != null)
				for (int c = 0; c < children.length; c++)
					children[c].update();

			frameIndex = ++frameIndex % spinFrames.length;
			break;
		case 2:
			// play the idle animation to its end
			if (frameIndex < idleFrames.length - 1) {
				frameIndex++;
			}

			else {
				state = 3;
			}

			break;
		}
	}

	/**
	 * Fires all children.
	 */
	public final void attack() {
		if (children != null)
			// fire parts
			for (int i = 0; i < children.length; i++)
				children[i].fire();
	}

	/**
	 * load graphics
	 */
	public final void loadFrames() {
		spinFrames = GfxUtil.loadFrameData(475);
		idleFrames = GfxUtil.loadFrameData(189);
	}

	public final FrameData[] getCollisionPoints(int childType) {
		// Every state except 2, including 3, reports spin-frame points.
		if (state != 2)
			return Actor.findPoints(spinFrames[frameIndex], childType);
		else
			return null;
	}

	public final short getCurrentFrame() {
		if (state == 1)
			return spinFrames[frameIndex];
		if (state == 2)
			return idleFrames[frameIndex];
		return -1;
	}

	
	private short[] spinFrames;
	private short[] idleFrames;

	private int frameIndex;

	private int steps;
	private int maxSteps;
	private int angleStep = 10;

	public int angle;

	private Actor owner;

}
