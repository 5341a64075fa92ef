/*
 * Drives an enemy that slides sideways, launches a ring of orbiting turrets on one timer and fires
 * particle bursts on another, then replays a hit animation at scattered points when killed. update
 * steps a mode state machine that picks turn and hold animations from the sign of the horizontal
 * velocity, and counts the two timers that call spawnTurrets and fireBurst. State 1 is active, 2
 * plays the death sequence and 3 follows it. draw, getCollisionPoints and getCurrentFrame all read
 * sequences[phase][mode][frameIndex], which the constructor fills through loadFrames.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Fortress extends Sprite {
	public Fortress() {
		loadFrames();
		// Six random offsets, each in -29..29 because nextInt can be negative; the death hit
		// animation is replayed at each one in turn.
		wanderers = new FrameData[6];
		Random r = new Random();

		for (int i = 0; i < wanderers.length; i++) {
			int x = r.nextInt() % 30;
			int y = r.nextInt() % 30;

			wanderers[i] = new FrameData(x, y);
		}
	}

	/**
	 * spawnInterval is the tick gap between turret spawns, spawnTypes are templates copied into
	 * every turret, spawnSpeed becomes each turret's maximum orbit radius and spawnAngle its
	 * heading.
	 */
	public final void configure(int spawnInterval, ChildSprite[] spawnTypes,
			int spawnSpeed, int spawnAngle) {
		this.spawnInterval = spawnInterval;
		this.spawnTypes = spawnTypes;
		this.spawnSpeed = spawnSpeed;
		this.spawnAngle = spawnAngle;
	}

	/**
	 * The fields are used as follows: burstSize is the tick gap between bursts, burstX and burstY
	 * are the first particle's velocity, burstGap is added to the y velocity of each further
	 * particle, and burstCount is the number of particles.
	 */
	public final void setBurst(int burstInterval, int burstSpeed, int burstAngle,
			int burstRadius, int burstLength) {
		this.burstSize = burstInterval;
		this.burstX = burstSpeed;
		this.burstY = burstAngle;
		this.burstGap = burstRadius;
		this.burstCount = burstLength;
	}

	private SpinSprite[] makeTurrets(Actor parent) {
		SpinSprite[] answer = new SpinSprite[3];
		for (int i = 0; i < answer.length; i++) {
			// Three turrets start at 90, 210 and 330 degrees, 120 apart, and each gets its own
			// copies of the child templates with the turret as owner.
			answer[i] = new SpinSprite(parent, spawnSpeed, 90 + i
					* (360 / answer.length));
			ChildSprite[] turretParts = new ChildSprite[spawnTypes.length];
			for (int j = 0; j < turretParts.length; j++) {
				turretParts[j] = spawnTypes[j].copy();
				turretParts[j].owner = answer[i];
			}
			answer[i].setChildren(turretParts);

			answer[i].setHeading(spawnAngle, 0);
		}
		return answer;
	}

	public final void draw(Graphics g, int originX, int originY) {
		switch (state) {
		case 1:
			GfxUtil.drawFrame(g, sequences[phase][mode][frameIndex], FixedMath
					.toInt(posX)
					+ originX, FixedMath.toInt(posY) + originY);
			break;

		case 2:
			GfxUtil.drawFrame(g, sequences[phase][mode][frameIndex], FixedMath
					.toInt(posX)
					+ originX, FixedMath.toInt(posY) + originY);

			// hitIndex runs one past the last hit frame as a pause before the next wanderer, so
			// the overlay is skipped on that tick.
			if (hitIndex < hitFrames.length)
				GfxUtil.drawFrame(g, hitFrames[hitIndex], originX
						+ FixedMath.toInt(posX) + wanderers[wanderIndex].x,
						originY + FixedMath.toInt(posY)
								+ wanderers[wanderIndex].y);
			break;
		}
	}

	public final void start() {
		state = 1;
		frameIndex = 0;

		// The whole part of the velocity picks the starting hold loop, so a purely fractional
		// velocity counts as still.
		if (FixedMath.toInt(velocityX) == 0)
			mode = MODE_STILL;
		else if (FixedMath.toInt(velocityX) < 0)
			mode = MODE_STILL_LEFT;
		else
			mode = MODE_STILL_RIGHT;

		phase = PHASE_FRONT;
	}

	public final void die() {
		state = 2;
		wanderIndex = 0;
		hitIndex = 0;
	}

	public final void update() {
		// Directions 0, 1 and 7 show the back view, and every other direction shows the front.
		if (angle == 0 || angle == 7
				|| angle == 1)
			phase = PHASE_BACK;
		else
			phase = PHASE_FRONT;

		switch (state) {
		case 1:
			move();

			// LEFT_STILL and RIGHT_STILL are turn sequences, played forward from still into a side
			// loop and backward from a side loop toward still; e.g. stopping while in STILL_LEFT
			// jumps to the last LEFT_STILL frame, counts down to 0, then enters STILL.
			if (FixedMath.toInt(velocityX) == 0) {
				if (mode == MODE_STILL_LEFT) {
					mode = MODE_LEFT_STILL;
					frameIndex = sequences[phase][MODE_LEFT_STILL].length - 1;
				} else if (mode == MODE_LEFT_STILL) {
					if (frameIndex > 0)
						frameIndex--;
					else {
						mode = MODE_STILL;
						frameIndex = 0;
					}
				} else if (mode == MODE_STILL_RIGHT) {
					mode = MODE_RIGHT_STILL;
					frameIndex = sequences[phase][MODE_RIGHT_STILL].length - 1;
				} else if (mode == MODE_RIGHT_STILL) {
					if (frameIndex > 0)
						frameIndex--;
					else {
						mode = MODE_STILL;
						frameIndex = 0;
					}
				} else
					frameIndex = ++frameIndex % sequences[phase][mode].length;
			} else if (FixedMath.toInt(velocityX) < 0) {
				// Moving left from the right side first unwinds RIGHT_STILL to frame 0, then plays
				// LEFT_STILL forward into the STILL_LEFT loop.
				if (mode == MODE_STILL_RIGHT) {
					mode = MODE_RIGHT_STILL;
					frameIndex = sequences[phase][MODE_RIGHT_STILL].length - 1;
				} else if (mode == MODE_RIGHT_STILL) {
					if (frameIndex > 0)
						frameIndex--;
					else {
						mode = MODE_LEFT_STILL;
						frameIndex = 0;
					}
				} else if (mode == MODE_STILL) {
					mode = MODE_LEFT_STILL;
					frameIndex = 0;
				} else if (mode == MODE_LEFT_STILL) {
					if (frameIndex < sequences[phase][MODE_LEFT_STILL].length - 1)
						frameIndex++;
					else {
						mode = MODE_STILL_LEFT;
						frameIndex = 0;
					}
				} else
					frameIndex = ++frameIndex % sequences[phase][MODE_STILL_LEFT].length;
			} else {
				// Mirror of the left branch: moving right unwinds LEFT_STILL, then plays
				// RIGHT_STILL forward into the STILL_RIGHT loop.
				if (mode == MODE_STILL_LEFT) {
					mode = MODE_LEFT_STILL;
					frameIndex = sequences[phase][MODE_LEFT_STILL].length - 1;
				} else if (mode == MODE_LEFT_STILL) {
					if (frameIndex > 0)
						frameIndex--;
					else {
						mode = MODE_RIGHT_STILL;
						frameIndex = 0;
					}
				} else if (mode == MODE_STILL) {
					mode = MODE_RIGHT_STILL;
					frameIndex = 0;
				} else if (mode == MODE_RIGHT_STILL) {
					if (frameIndex < sequences[phase][MODE_RIGHT_STILL].length - 1)
						frameIndex++;
					else {
						mode = MODE_STILL_RIGHT;
						frameIndex = 0;
					}
				} else
					frameIndex = ++frameIndex % sequences[phase][MODE_STILL_RIGHT].length;
			}

			// The spawn runs on the tick after the timer reaches spawnInterval, so spawns come
			// every spawnInterval + 1 updates, e.g. every 31 for an interval of 30; bursts follow
			// the same rule with burstSize.
			if (spawnTimer < spawnInterval)
				spawnTimer++;
			else {
				spawnTurrets();
				spawnTimer = 0;
			}

			if (burstTimer < burstSize)
				burstTimer++;
			else {
				fireBurst();
				burstTimer = 0;
			}
			break;
			
		case 2:
			// advance the hit animation
			if (hitIndex < hitFrames.length)
				hitIndex++;

			// then replay it at the next position
			else if (wanderIndex < wanderers.length - 1) {
				hitIndex = 0;
				wanderIndex++;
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

	public final void loadFrames() {
		sequences[PHASE_BACK][MODE_STILL] = GfxUtil.loadFrameData(465);
		sequences[PHASE_BACK][MODE_LEFT_STILL] = GfxUtil.loadFrameData(466);
		sequences[PHASE_BACK][MODE_STILL_LEFT] = GfxUtil.loadFrameData(467);
		sequences[PHASE_BACK][MODE_RIGHT_STILL] = GfxUtil.loadFrameData(468);
		sequences[PHASE_BACK][MODE_STILL_RIGHT] = GfxUtil.loadFrameData(469);

		sequences[PHASE_FRONT][MODE_STILL] = GfxUtil.loadFrameData(470);
		sequences[PHASE_FRONT][MODE_LEFT_STILL] = GfxUtil.loadFrameData(471);
		sequences[PHASE_FRONT][MODE_STILL_LEFT] = GfxUtil.loadFrameData(472);
		sequences[PHASE_FRONT][MODE_RIGHT_STILL] = GfxUtil.loadFrameData(473);
		sequences[PHASE_FRONT][MODE_STILL_RIGHT] = GfxUtil.loadFrameData(474);

		hitFrames = GfxUtil.loadFrameData(190);
		frameIndex = 0;
	}

	public final FrameData[] getCollisionPoints(int childType) {
		// Only an active fortress collides; in any other state this returns null.
		if (state == 1)
			return Actor.findPoints(sequences[phase][mode][frameIndex],
					childType);
		else
			return null;
	}

	public final short getCurrentFrame() {
		if (state == 1)
			return sequences[phase][mode][frameIndex];
		else
			return hitIndex < hitFrames.length ? hitFrames[hitIndex] : -1;
	}

	private void spawnTurrets() {
		boolean respawn = true;

		// The first call only creates the three turrets, starts them and registers them as
		// enemies.
		if (turrets == null) {
			turrets = makeTurrets(this);
			for (int i = 0; i < turrets.length; i++) {
				turrets[i].start();
				StageManager.getInstance().addEnemy(turrets[i], false);
			}
			return;
		}

		// Later calls take the first turret in state 1 as reference and restart every turret in
		// state 3 at its even spacing from it; turrets in state 2 are left alone.
		for (int i = 0; i < turrets.length; i++) {
			if (turrets[i].state != 1)
				continue;

			int baseAngle = turrets[i].angle;

			// start spawning the other units with proper angle distances
			int offset = 1;
			for (int j = i + 1; (j % turrets.length) != i; j++, offset++) {
				if (turrets[j % turrets.length].state != 3)
					continue;

				// E.g. with live turret 1 at 250, turret 2 gets (250 + 120) % 360 = 10, and turret
				// 0, reached as j = 3, gets (250 + 240) % 360 = 130.
				turrets[j % turrets.length].setAngle((baseAngle + offset * (360 / turrets.length))%360);
				turrets[j % turrets.length].start();
				StageManager.getInstance().addEnemy(turrets[j % turrets.length], false);
			}

			respawn = false;
			break;
		}

		// With no turret in state 1 the old set is dropped and a fresh ring is built.
		if (respawn) {
			turrets = makeTurrets(this);
			for (int i = 0; i < turrets.length; i++) {
				turrets[i].start();
				StageManager.getInstance().addEnemy(turrets[i], false);
			}
		}
	}

	private void fireBurst() {
		// Every particle leaves from the fortress position, its y velocity raised by burstGap for
		// each index, with a randomly picked target as parent.
		for (int i = 0; i < burstCount; i++) {
			TrailActor p = StageManager.getInstance().obtainParticle(false);
			p.setPositionAndVelocity(posX, posY, burstX, burstY + burstGap * i);
			p.setParent(StageManager.getInstance().pickRandomTarget());
			p.start();
		}
	}

	/**
	 * Second index into sequences; the first index is the phase below.
	 */
	private static final int MODE_STILL_LEFT = 0;
	private static final int MODE_STILL = 1;
	private static final int MODE_STILL_RIGHT = 2;
	private static final int MODE_LEFT_STILL = 3;
	private static final int MODE_RIGHT_STILL = 4;

	private static final int PHASE_BACK = 0;
	private static final int PHASE_FRONT = 1;

	private int mode;
	private int phase;
	private short[][][] sequences = new short[2][5][];
	private short[] hitFrames;
	private int hitIndex;

	private int frameIndex;

	// spawning
	private ChildSprite[] spawnTypes;
	private int spawnSpeed, spawnAngle;
	private SpinSprite[] turrets;
	private int spawnTimer, spawnInterval;

	// displacement
	private FrameData[] wanderers;
	private int wanderIndex;

	// bursting
	private int burstSize;
	private int burstTimer;
	private int burstX;
	private int burstY;
	private int burstGap;
	private int burstCount;
}
