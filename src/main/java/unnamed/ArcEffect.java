/*
 * A projectile effect that first sweeps a half-circle arc from its start point, then flies as a
 * straight line toward a target. setup sets the launch direction and picks a target. start lays
 * out the arc from the current position. Each update in state 1 advances the arc angles by arcStep
 * degrees. The sprite's position is the moving head of the line, and endX, endY are its tail,
 * which starts moving only after the arc has shrunk away.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ArcEffect extends SpriteAnimation2 {
	/**
	 * There are three strokes, drawn one pixel apart, each in its own color. The count also sets
	 * how far the counter-clockwise head is pulled in from the arc's end.
	 */
	private static int[] colors = { 0xf7941d, 0xfff200, 0xf7941d };
	private boolean clockwise;
	private int arcWidth, arcHeight, arcStart = 0, arcSweep = 0, arcStep = 36;
	public int endX, endY;
	private int originX, originY;

	public final void setup(int x, int y, int size, int speed, boolean clockwise,
		boolean isFriendly) {
		// The launch speed is fixed at 10 in fixed point; the speed argument is only stored in the
		// speed field.
		int spd = FixedMath.fromInt(10);
		this.arcWidth = size;
		this.arcHeight = size;
		this.clockwise = clockwise;
		if (isFriendly) {
			setPositionAndVelocity(x, y, spd, 270);
			setParent(StageManager.getInstance().findOnScreenTarget());
		} else {
			setPositionAndVelocity(x, y, spd, 90);
			setParent(StageManager.getInstance().pickRandomTarget());
		}
		this.speed = speed;
	}

	public final void draw(Graphics g, int offsetX, int offsetY) {
		// Resets the clip to the full screen so that neither arc nor line is cut by a clip left
		// from earlier drawing.
		g.setClip(0, 0, Screen.width, Screen.height);
		for (int i = 0; i < colors.length; ++i) {
			g.setColor(colors[i]);
			if (clockwise) {
				// Skips the arc once it has shrunk to nothing: start -180 with zero sweep here,
				// and 360 with zero sweep in the counter-clockwise case.
				if (arcStart != -180 || arcSweep != 0)
					g.drawArc(offsetX + FixedMath.toInt(originX) + i,
						offsetY + FixedMath.toInt(originY) - (arcHeight - i) / 2,
						arcWidth - (i * 2), arcHeight - i, arcStart, arcSweep);
			} else if (arcStart != 360 || arcSweep != 0) {
				g.drawArc(offsetX + FixedMath.toInt(originX) + i,
					offsetY + FixedMath.toInt(originY) - (arcHeight - i) / 2,
					arcWidth - (i * 2), arcHeight - i, arcStart, arcSweep);
			}
			// The head-to-tail line appears once the head starts moving and vanishes when the tail
			// catches up.
			if (posX != endX || posY != endY)
				g.drawLine(offsetX + FixedMath.toInt(posX) + i, offsetY + FixedMath.toInt(posY),
					offsetX + FixedMath.toInt(endX) + i, offsetY + FixedMath.toInt(endY));
		}
	}

	public final void start() {
		state = 1;
		// the arc's origin is derived from the starting position
		if (clockwise) {
			// A clockwise arc begins at angle 0 on its right edge, which is the start point, and
			// ends at -180 on its left edge, so the head is placed on that left edge.
			originX = FixedMath.subtract(posX, FixedMath.fromInt(arcWidth));
			originY = posY;
			posX = originX;
		} else {
			originX = posX;
			originY = posY;
			// A counter-clockwise arc starts on its left edge at the start point and ends on its
			// right edge; the head is pulled in from that edge by colors.length pixels.
			posX = FixedMath.fromInt((FixedMath.toInt(originX) + arcWidth
				- (colors.length)));
		}
		posY = originY;
		endX = posX;
		endY = posY;
		if (clockwise) arcStart = 0;
		else arcStart = 180;
		arcSweep = 0;
	}

	public final void attack() {
	}

	public final void die() {
		state = 3;
	}

	public final void update() {
		if (state == 1) {
			if (clockwise) {
				if (arcStart != 0) { // move along the velocity while the arc shrinks
					posX = FixedMath.add(posX, velocityX);
					posY = FixedMath.add(posY, velocityY);
					// Shrinks the arc from its start end while the head moves: from (-36, -144),
					// four more calls reach (-180, 0), after which the tail follows the head along
					// the same velocity.
					if (arcStart > -180 || arcSweep < 0) {
						arcStart -= arcStep;
						arcSweep += arcStep;
					} else {
						endX = FixedMath.add(endX, velocityX);
						endY = FixedMath.add(endY, velocityY);
					}
				} else { // sweep the arc, then aim at the target
					// The sweep grows by 36 degrees per call: 0, -36, ..., -180 takes five calls,
					// and the sixth call begins shrinking and retargets.
					if (arcSweep > -180) {
						arcSweep -= arcStep;
					} else {
						arcStart -= arcStep;
						arcSweep += arcStep;
						if (parent != null) {
							int xpos = parent.posX, ypos = parent.posY;
							if (parent instanceof ActorSprite || parent instanceof Enemy) {
								// these targets need the camera offsets subtracted
								xpos = FixedMath.subtract(xpos, FixedMath.fromInt(LevelScreen.cameraX));
								ypos = FixedMath.subtract(ypos, LevelScreen.scrollOffset);
							}
							// Re-aims the velocity at the target while keeping the current speed
							// magnitude; for actors and enemies, the target position is first
							// converted by removing the camera offsets.
							int vx = FixedMath.subtract(xpos, posX);
							int vy = FixedMath.subtract(ypos, posY);
							int direction = Angles.angleBetween(vy, vx);
							int speed = Angles.distance(velocityX, velocityY);
							setPositionAndVelocity(posX, posY, speed, direction);
						}
					}
				}
			} else { // counter-clockwise arc movement
				// Mirrors the clockwise branch, with angles rising from 180 toward 360 and a
				// positive sweep.
				if (arcStart == 180) { // sweep the arc, then aim at the target
					if (arcSweep < 180) {
						arcSweep += arcStep;
					} else {
						arcStart += arcStep;
						arcSweep -= arcStep;
						if (parent != null) {
							int xpos = parent.posX, ypos = parent.posY;
							if (parent instanceof ActorSprite || parent instanceof Enemy) {
								// these targets need the camera offsets subtracted
								xpos = FixedMath.subtract(xpos, FixedMath.fromInt(LevelScreen.cameraX));
								ypos = FixedMath.subtract(ypos, LevelScreen.scrollOffset);
							}
							int vx = FixedMath.subtract(xpos, posX);
							int vy = FixedMath.subtract(ypos, posY);
							int direction = Angles.angleBetween(vy, vx);
							int speed = Angles.distance(velocityX, velocityY);
							setPositionAndVelocity(posX, posY, speed, direction);
						}
					}
				} else {
					posX = FixedMath.add(posX, velocityX);
					posY = FixedMath.add(posY, velocityY);
					if (arcStart < 360 || arcSweep > 0) {
						arcStart += arcStep;
						arcSweep -= arcStep;
					} else {
						endX = FixedMath.add(endX, velocityX);
						endY = FixedMath.add(endY, velocityY);
					}
				}
			}
		}
	}

	public final void loadFrames() {
	}

	public final FrameData[] getCollisionPoints(int hitSpanIndex) {
		return null;
	}

	public final short getCurrentFrame() {
		return -1;
	}
}
