/*
 * Tests GfxUtil's collision checks against frame 0's body part. Also tests the movement behaviours
 * WaypointPath, SteeringBehavior and PathMover on a real enemy sprite, plus values from FixedMath,
 * Angles and FixedMath2. Game.start boots the game first so that the frame tables are loaded.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class CollisionTest {
	/** x, y, w, h of the body box (part type 0) of frame f. */
	static int[] body(int f) throws Exception {
		// Boots the game so GfxUtil.init has read the part tables before they are searched.
		Game.start();
		for (short p : GfxUtil.partGroups[f])
			if (GfxUtil.partType[p] == 0) return new int[] {GfxUtil.partX[p], GfxUtil.partY[p], GfxUtil.partWidth[p], GfxUtil.partHeight[p]};
		throw new AssertionError("frame " + f + " has no body");
	}

	@Test
	public void framesOverlapOnlyWhereTheirBoxesMeet() throws Exception {
		int[] b = body(0);
		int x = b[0], y = b[1], w = b[2], h = b[3];
		// A 4x4 box on the body's last pixel overlaps; one starting just past the right or bottom
		// edge only touches and does not.
		assertTrue(GfxUtil.rectOverlaps(x + w - 1, y + h - 1, 4, 4, 0, 0, 0, 0));
		assertFalse(GfxUtil.rectOverlaps(x + w, y, 4, 4, 0, 0, 0, 0));
		assertFalse(GfxUtil.rectOverlaps(x, y + h, 4, 4, 0, 0, 0, 0));
		assertFalse(GfxUtil.rectOverlaps(x, y, w, h, -1, 0, 0, 0));
		// Two copies of frame 0 offset by (w - 1, h - 1) share one pixel of body; offset by w or
		// -h they only touch.
		assertTrue(GfxUtil.overlaps(0, 0, 0, 0, w - 1, h - 1, 0, 0));
		// Frame 0 must also hold a type-3 part that meets the body moved left by w - 1.
		assertTrue(GfxUtil.overlaps(0, 0, 0, 3, 1 - w, 0, 0, 0));
		assertFalse(GfxUtil.overlaps(0, 0, 0, 0, w, 0, 0, 0));
		assertFalse(GfxUtil.overlaps(0, 0, 0, 0, 0, -h, 0, 0));
		// No type-4 part of frame 0 meets the body, on either side of the call.
		assertFalse(GfxUtil.overlaps(0, 0, 0, 4, 0, 0, 0, 0));
		assertFalse(GfxUtil.overlaps(0, 0, 0, 0, 0, 0, 0, 4));
		assertFalse(GfxUtil.overlaps(0, 0, -1, 0, 0, 0, 0, 0));
		assertFalse(GfxUtil.overlaps(0, 0, 0, 0, 0, 0, -1, 0));
		// Segments through the middle and from corner to corner cross the body; segments below it
		// or to its left fail the bounding box test.
		assertTrue(GfxUtil.overlapsRect(x - 5, y + h / 2, x + w + 5, y + h / 2, 0, 0, 0, 0));
		assertTrue(GfxUtil.overlapsRect(x - 5, y - 5, x + w + 5, y + h + 5, 0, 0, 0, 0));
		assertFalse(GfxUtil.overlapsRect(x + w / 2, y + h + 1, x + w / 2, y + h + 9, 0, 0, 0, 0));
		assertFalse(GfxUtil.overlapsRect(x - 9, y + h / 2, x - 1, y + h / 2, 0, 0, 0, 0));
		// This segment's bounding box meets the body, but every point on it has the same x + y,
		// larger than the bottom-right corner's. All four corners therefore lie on one side.
		assertFalse(GfxUtil.overlapsRect(x + 1, y + h + w + 1, x + w + h + 1, y + 1, 0, 0, 0, 0));
		assertFalse(GfxUtil.overlapsRect(x - 5, y + h / 2, x + w + 5, y + h / 2, -1, 0, 0, 0));
	}

	/**
	 * Enemy 0 with its frames loaded and started, at pixel (x, y), moving (vx, vy) pixels per tick
	 * in fixed point.
	 */
	static Sprite actor(int x, int y, int vx, int vy) {
		Sprite a = StageManager.createEnemy(0);
		a.loadFrames();
		a.start();
		a.setPosition(FixedMath.fromInt(x), FixedMath.fromInt(y));
		a.setVelocity(FixedMath.fromInt(vx), FixedMath.fromInt(vy));
		return a;
	}

	/** Runs the behaviour until the actor reaches (x, y): at most 5 px a tick on each axis, never past the target. */
	static Sprite headsFor(Sprite a, Effect e, int x, int y, boolean noPass) {
		// startingLevel is fixed at 1 so every run uses the same value.
		SaveData.startingLevel = FixedMath.fromInt(1);
		e.second = a;
		a.behavior = e;
		// sx and sy hold the starting direction; a later sign flip on either axis means the actor
		// overshot.
		int sx = Integer.signum(x - FixedMath.toInt(a.posX)), sy = Integer.signum(y - FixedMath.toInt(a.posY));
		for (int i = 0; i < 200; i++) {
			int px = FixedMath.toInt(a.posX), py = FixedMath.toInt(a.posY);
			// Being within 3 pixels on both axes counts as arrival; 200 ticks without it fails.
			if (Math.abs(px - x) <= 3 && Math.abs(py - y) <= 3) return a;
			a.update();
			int nx = FixedMath.toInt(a.posX), ny = FixedMath.toInt(a.posY);
			assertTrue("step " + px + "," + py + " -> " + nx + "," + ny, Math.abs(nx - px) <= 5 && Math.abs(ny - py) <= 5);
			assertFalse("passed " + x + "," + y + " at " + nx + "," + ny, noPass && (Integer.signum(x - nx) == -sx || Integer.signum(y - ny) == -sy));
		}
		throw new AssertionError("never reached " + x + "," + y);
	}

	@Test
	public void movementsHeadForTheirTargets() throws Exception {
		Game.start();
		// Waypoints reached from the top-left and the bottom-right in four directions, each held 5
		// ticks, starting with a sideways speed of 2.
		for (int[] c : new int[][] {{20, 20, 100, 140}, {150, 200, 30, 60}, {20, 20, 25, 180}, {150, 200, 145, 40}})
			headsFor(actor(c[0], c[1], 2, 0), new WaypointPath(new FrameData[] {new FrameData(c[2], c[3], 5)}, 0), c[2], c[3], true);
		PlayTest.frozen(() -> {
			// Frozen so the game loop does not move scrollOffset; it is set to 200 px and restored
			// afterwards.
			int scroll = LevelScreen.scrollOffset;
			LevelScreen.scrollOffset = FixedMath.fromInt(200);
			try {
				// Mode 1 heads for the boss and is allowed to pass it.
				headsFor(actor(150, 20, 0, 2), steering(1, 40, 180), 40, 180, false);
				for (int[] c : new int[][] {{22, 140}, {150, 31}}) {
					// Mode 0 reaches the boss's column at y 140 and then keeps that column for 10
					// more ticks.
					Sprite a = headsFor(actor(c[0], 20, 0, 2), steering(0, c[1], 200), c[1], 140, true);
					for (int i = 0; i < 10; i++) a.update();
					assertEquals(c[1], FixedMath.toInt(a.posX));
				}
				// With the boss at screen y 60 instead of 200, mode 0 leaves x at 22 for 10 ticks.
				Sprite a = actor(22, 100, 0, 2);
				a.behavior = steering(0, 140, 60);
				a.behavior.second = a;
				for (int i = 0; i < 10; i++) a.update();
				assertEquals(22, FixedMath.toInt(a.posX));
			} finally {
				LevelScreen.scrollOffset = scroll;
			}
		});
	}

	/** Steering toward a boss standing at screen (x, y), that is at world y + scroll. */
	static SteeringBehavior steering(int mode, int x, int y) {
		SteeringBehavior s = new SteeringBehavior(mode, 200);
		s.first = new Enemy();
		s.first.state = 1;
		s.first.setPosition(FixedMath.fromInt(x), LevelScreen.scrollOffset + FixedMath.fromInt(y));
		return s;
	}

	@Test
	public void anglesTurnBackIntoTheirVectorsAndValuesRound() {
		// The deltas are in raw fixed-point units.
		assertEquals(FixedMath.fromInt(1), FixedMath.cos(0), 8);
		assertEquals(0, FixedMath.sin(0));
		assertEquals(FixedMath.PI / 2, FixedMath.asin(FixedMath.fromInt(1)), 8);
		// Vectors in every quadrant and on each axis. The angle from angleBetween(dy, dx), turned
		// back by offsetX and offsetY at length 100, must match the unit vector within 3 px; (3,
		// -4) gives (60, -80).
		for (int[] v : new int[][] {{100, 1}, {1, 100}, {-100, 1}, {3, -4}, {-3, -4}, {0, 5}, {5, 0}, {0, -5}, {-5, 0}}) {
			int angle = Angles.angleBetween(FixedMath.fromInt(v[1]), FixedMath.fromInt(v[0]));
			double len = Math.hypot(v[0], v[1]);
			assertEquals(angle + "", 100 * v[0] / len, FixedMath.toInt(Angles.offsetX(FixedMath.fromInt(100), angle)), 3);
			assertEquals(angle + "", 100 * v[1] / len, FixedMath.toInt(Angles.offsetY(FixedMath.fromInt(100), angle)), 3);
		}
		// Rounding of raw fixed-point values of either sign; 6144 and -6144 give mirrored results.
		assertEquals(-1, FixedMath2.round(-4915));
		assertEquals(-2, FixedMath2.round(-6144));
		assertEquals(2, FixedMath2.round(6144));
	}

	@Test
	public void arcsTurnOntoTheirExitOnce() throws Exception {
		Game.start();
		// Runs both argument pairs, with 0 and 90 swapped. After 3 ticks the velocity must stay
		// unchanged on the next tick.
		for (int[] c : new int[][] {{0, 90}, {90, 0}}) {
			Sprite a = actor(0, 0, 0, 0);
			SaveData.startingLevel = FixedMath.fromInt(1);
			a.behavior = new PathMover(new FrameData(120, 100), 40, c[0], c[1], 30);
			a.behavior.second = a;
			for (int i = 0; i < 3; i++) a.update();
			int vx = a.velocityX, vy = a.velocityY;
			a.update();
			assertEquals(vx, a.velocityX);
			assertEquals(vy, a.velocityY);
		}
	}

	@Test
	public void fixedMathMinTakesTheSmaller() {
		// The order of the arguments does not matter, negatives included.
		assertEquals(3, FixedMath.min(3, 5));
		assertEquals(3, FixedMath.min(5, 3));
		assertEquals(-7, FixedMath.min(-7, -2));
	}
}
