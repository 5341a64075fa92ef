/*
 * Plays whole stages in the headless game and checks fights, skills, pickups, lives, menus and
 * stage clear. play starts a LevelScreen and fly skips its story. frozen pauses the Screen loop
 * through its paused field and waits until the loop thread sits between frames, so actors and
 * pools change without a frame running. Private fields and methods are reached by reflection
 * through get, field and call, and StageManager's pools by name through list.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.Test;

public class PlayTest {
	/**
	 * The shared StageManager whose pools list reads.
	 */
	static final StageManager SM = StageManager.getInstance();

	/** Starts stage i with plane p as the menu does and waits until its loop runs. */
	static LevelScreen play(int stage, int plane) throws Exception {
		Game.start();
		// Every run uses the same SaveData settings, with autoFire on and startingLevel 1.
		SaveData.selectedStage = 0;
		SaveData.setSelectedPlane(plane);
		SaveData.autoFire = true;
		SaveData.startingLevel = FixedMath.fromInt(1);
		LevelScreen l = new LevelScreen(stage);
		Screen.setScreen(l);
		until(() -> cur() == l, "stage " + stage + " plane " + plane + " runs");
		return l;
	}

	/** Skips the opening story and waits until the player has flown in. */
	static ControlledActor fly(LevelScreen l) throws Exception {
		// -7 skips the opening story; entering turns false once the player has flown in.
		Game.key(-7, 2);
		until(() -> !(Boolean) get(l, "entering"), "player flown in");
		return (ControlledActor) get(l, "player");
	}

	static ThreadedScreen cur() {
		try {
			return Game.current();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void until(BooleanSupplier c, String what) throws Exception {
		// Polls every 20 ms and fails once 10 s have passed without the condition.
		for (long end = System.currentTimeMillis() + 10000; !c.getAsBoolean(); Thread.sleep(20))
			if (System.currentTimeMillis() > end) fail("timed out: " + what);
	}

	static Field field(Class<?> c, String name) {
		// Walks up the superclasses, so inherited private fields are found.
		for (; c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		throw new AssertionError("no field " + name);
	}

	static Object get(Object o, String name) {
		try {
			// A Class argument reads a static field; any other object reads its instance field.
			return field(o instanceof Class ? (Class<?>) o : o.getClass(), name).get(o instanceof Class ? null : o);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	static Vector<?> list(String name) {
		return (Vector<?>) get(SM, name);
	}

	static Object call(Object o, String name, Object... args) throws Exception {
		// Takes the first declared method of that name and argument count in the class itself;
		// inherited methods are not searched.
		for (Method m : o.getClass().getDeclaredMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(o, args);
			}
		throw new AssertionError("no method " + name);
	}

	interface Step {
		void run() throws Exception;
	}

	/** Runs r while the game loop stands between frames. */
	static void frozen(Step r) throws Exception {
		Field paused = field(Screen.class, "paused");
		// r runs only once loopIdle sees the loop waiting, and paused is cleared even if r throws.
		paused.setBoolean(Game.screen, true);
		try {
			until(PlayTest::loopIdle, "loop idle");
			r.run();
		} finally {
			paused.setBoolean(Game.screen, false);
		}
	}

	private static boolean loopIdle() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			StackTraceElement[] st = e.getValue();
			for (int i = 0; i < st.length; i++)
				if (st[i].getClassName().equals("unnamed.Screen") && st[i].getMethodName().equals("run"))
					return i > 0 && st[i - 1].getClassName().equals("java.lang.Thread");
		}
		return false;
	}

	static void speed(long frameMs) throws Exception {
		// Milliseconds per frame of the loop; tests that speed it up restore 50 afterwards.
		field(Screen.class, "frameInterval").setLong(Game.screen, frameMs);
	}

	static int wave() {
		// Map not yet scrolled: mapHeight 1000 with a scroll of 800 gives 200.
		return LevelScreen.mapHeight - FixedMath.toInt(LevelScreen.scrollOffset);
	}

	static ControlledActor player(LevelScreen l) {
		return (ControlledActor) get(l, "player");
	}

	/** Wakes the first loaded object of the type in the named pool and holds it at screen (x, y). */
	static Actor wake(String pool, Class<?> type, int x, int y) throws Exception {
		Actor[] a = new Actor[1];
		frozen(() -> {
			for (Object o : list(pool))
				if (type.isInstance(o) && a[0] == null) a[0] = (Actor) o;
			// Enemy types sit in world coordinates, so scrollOffset is added to y; other actors
			// are placed in screen coordinates.
			boolean world = a[0] instanceof Enemy;
			if (a[0] instanceof Sprite) ((Sprite) a[0]).setX(0);
			a[0].setPosition(FixedMath.fromInt(x), world ? LevelScreen.scrollOffset + FixedMath.fromInt(y) : FixedMath.fromInt(y));
			// Velocity and behaviour are cleared so the actor stays where it was put.
			a[0].setVelocity(0, 0);
			a[0].behavior = null;
		});
		// The woken object counts once its state becomes 1.
		until(() -> a[0].state == 1, type.getSimpleName() + " up");
		return a[0];
	}

	/** Holds a woken enemy, its emitters off, in the player's line of fire with a little hp left; it must die and score. */
	static void shootDown(int stage, String pool, Class<?> type) throws Exception {
		ControlledActor p = fly(play(stage, 0));
		// The enemy is held 60 px above the player, in its line of fire.
		Actor e = wake(pool, type, FixedMath.toInt(p.posX), FixedMath.toInt(p.posY) - 60);
		int score = SaveData.scoreA;
		frozen(() -> {
			// Setting children to null takes away its emitters, and hp 5 leaves little to shoot.
			e.children = null;
			e.hp = 5;
		});
		until(() -> e.state != 1, type.getSimpleName() + " shot down");
		// States 2 and 3 both count as dead; the score then grows by the enemy's dirY value.
		assertTrue(e.state == 2 || e.state == 3);
		until(() -> SaveData.scoreA == score + e.dirY, "score " + score + " + " + e.dirY + ", is " + SaveData.scoreA);
	}

	@Test
	public void enemyShotDownDiesAndScores() throws Exception {
		shootDown(0, "enemies", DirectionalSprite.class);
	}

	@Test
	public void bossShotDownDiesAndScores() throws Exception {
		shootDown(3, "bosses", Enemy.class);
	}

	@Test
	public void fortressShotDownDies() throws Exception {
		shootDown(5, "enemies", Fortress.class);
	}

	@Test
	public void enemiesFireThroughTheirEmittersAndLive() throws Exception {
		for (Class<?> type : new Class<?>[] {DirectionalSprite.class, Fortress.class, SpawnerSprite.class}) {
			fly(play(type == Fortress.class ? 5 : type == SpawnerSprite.class ? 2 : 0, 0));
			Actor e = wake("enemies", type, 20, 40);
			frozen(() -> {
				// Only the woken enemy stays and the bullet pool is emptied, so any active bullet
				// must come from it. A SpawnerSprite gets the largest spawn delay.
				list("enemies").removeIf(o -> o != e);
				list("bulletPool").clear();
				if (e instanceof SpawnerSprite) field(SpawnerSprite.class, "spawnDelay").setInt(e, Integer.MAX_VALUE);
			});
			until(() -> list("bulletPool").stream().anyMatch(b -> ((Actor) b).state == 1), type.getSimpleName() + " fires");
			// Firing must leave the enemy in state 1.
			assertEquals(1, e.state);
		}
	}

	@Test
	public void dyingGunKeepsAFrame() throws Exception {
		fly(play(2, 0));
		Actor e = wake("enemies", EnemySprite.class, 60, 60);
		frozen(() -> {
			// Passes when die, then 8 updates each followed by getCurrentFrame, throw nothing.
			e.die();
			for (int i = 0; i < 8; i++) {
				e.update();
				e.getCurrentFrame();
			}
		});
	}

	@Test
	public void escortGrowsByAPairOnEachUse() throws Exception {
		ControlledActor p = fly(play(0, 2));
		int targets = list("groundTargets").size();
		for (int n = 1; n <= 2; n++) {
			// Level 3 before each use; after the n-th press of '0' the ground targets have grown
			// by 2n.
			frozen(() -> p.level = 3);
			Game.key('0', 1);
			int escort = 2 * n;
			until(() -> list("groundTargets").size() == targets + escort, "escort of " + escort);
		}
	}

	@Test
	public void collectedPickupAppliesItsEffect() throws Exception {
		ControlledActor p = fly(play(0, 0));
		int mult = SaveData.multA;
		FloatingItem[] it = new FloatingItem[1];
		frozen(() -> {
			// timer is set to 0, and an item of kind 2 is placed on the player with no speed.
			// Collecting it must raise level to 1 and multA by one.
			p.timer = 0;
			it[0] = (FloatingItem) call(SM, "obtainExplosion");
			it[0].kind = 2;
			it[0].setPositionAndVelocity(p.posX, p.posY, 0, 0);
			it[0].start();
		});
		until(() -> it[0].state == 3, "pickup collected");
		assertEquals(1, p.level);
		assertEquals(mult + 1, SaveData.multA);
	}

	@Test
	public void skillKeysUseThePlanesSkills() throws Exception {
		int[] keys = {'*', '0', '#'};
		for (int plane = 0; plane < 4; plane++)
			for (int k = 0; k < 3; k++) {
				ControlledActor p = fly(play(0, plane));
				int targets = list("groundTargets").size();
				// effects[plane][k] holds the check for planes 0 to 3 and keys '*', '0' and '#';
				// each case restarts stage 0.
				BooleanSupplier[][] effects = {
					{() -> SaveData.startingLevel == SelectionScreen.maxSteps, () -> !list("playerShots").isEmpty(), () -> (Integer) get(p, "mode") == 0},
					{() -> (Integer) get(p, "mode") == 2, () -> list("groundTargets").size() == targets + 2, () -> (Integer) get(p, "mode") == 0},
					{() -> list("missiles").stream().anyMatch(b -> ((Actor) b).speed == ((CharacterSprite) p).target.speed), () -> list("groundTargets").size() == targets + 2, () -> !list("sparks").isEmpty()},
					{() -> list("groundTargets").size() == targets + 3, () -> !list("particles").isEmpty(), () -> list("groundTargets").size() == targets + 3}};
				frozen(() -> p.level = 3);
				Game.key(keys[k], 1);
				String what = "plane " + plane + " key " + (char) keys[k];
				// Key k costs k + 1 levels from 3, so 2 - k remain.
				int left = 2 - k;
				until(() -> p.level <= left, what + " costs " + (k + 1));
				assertEquals(what, left, p.level);
				until(effects[plane][k], what + " effect");
			}
	}

	@Test
	public void storyMessageShowsAtStartAndSoftKeyDismissesIt() throws Exception {
		LevelScreen l = play(0, 0);
		int scroll = LevelScreen.scrollOffset, count = list("messages").size();
		// A message is due at the start. The first -6 removes one message but the stage does not
		// scroll until the second is dismissed, and the player is still entering.
		assertTrue(SM.isMessageDue(wave()));
		Game.key(-6, 2);
		until(() -> list("messages").size() == count - 1, "first message dismissed");
		assertTrue(SM.isMessageDue(wave()));
		assertEquals(scroll, LevelScreen.scrollOffset);
		Game.key(-6, 2);
		until(() -> LevelScreen.scrollOffset != scroll, "stage scrolls");
		assertEquals(count - 2, list("messages").size());
		assertTrue((Boolean) get(l, "entering"));
	}

	@Test
	public void lostLivesRespawnThenEndTheGame() throws Exception {
		LevelScreen l = play(0, 0);
		ControlledActor p = fly(l);
		// One damage point ends the first life: a new player object appears among the ground
		// targets and credits show 4.
		frozen(() -> p.damage(1));
		until(() -> player(l) != p, "respawn");
		assertEquals(4, SaveData.credits);
		assertTrue(list("groundTargets").contains(player(l)));
		// With one credit left, the next loss offers lives (gameState 4). -7 declines, giving game
		// over (state 3) with 0 credits, and -5 returns to main menu page 0.
		frozen(() -> {
			SaveData.credits = 1;
			player(l).damage(1);
		});
		until(() -> (Integer) get(l, "gameState") == 4, "offer of lives");
		Game.key(-7, 1);
		until(() -> (Integer) get(l, "gameState") == 3, "game over");
		assertEquals(0, SaveData.credits);
		Game.key(-5, 1);
		assertEquals(0, get(Game.waitFor(Menu.class, 5000), "page"));
	}

	@Test
	public void inGameMenuLeadsToMainMenu() throws Exception {
		LevelScreen l = play(0, 0);
		fly(l);
		Game.key(-6, 1);
		GameMenuScreen m = (GameMenuScreen) get(l, "menu");
		until(() -> m.state == 1, "menu open");
		// Three steps down reach the fourth item, the return-to-main-menu entry.
		for (int i = 0; i < 3; i++) Game.key(-2, 1);
		until(() -> m.getSelection() == 3, "fourth item");
		assertEquals("返回主菜单", ((String[]) get(m, "itemLabels"))[m.getSelection()]);
		Game.key(-5, 1);
		assertEquals(0, get(Game.waitFor(Menu.class, 5000), "page"));
	}

	@Test
	public void clearedStageRecordsResultAndShowsResults() throws Exception {
		LevelScreen l = play(0, 0);
		fly(l);
		// -1 marks the score as unset, so a recorded result shows as 0 or more.
		SaveData.planeScores[0] = -1;
		// Frames every 5 ms until enemies are up. Clearing the enemy, turret and boss lists then
		// ends the stage and opens results page 11. The finally block restores 50 ms.
		speed(5);
		try {
			until(() -> list("enemies").stream().anyMatch(e -> ((Actor) e).state != 0), "enemies up");
			frozen(() -> {
				list("enemies").clear();
				list("turrets").clear();
				list("bosses").clear();
			});
			assertEquals(11, get(Game.waitFor(Menu.class, 10000), "page"));
		} finally {
			speed(50);
		}
		assertTrue(SaveData.planeScores[0] >= 0);
	}
}
