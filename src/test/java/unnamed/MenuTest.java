package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {
	interface Cond { boolean ok() throws Exception; }

	static Object get(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static void until(Cond c) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !c.ok(); Thread.sleep(20))
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
	}

	/** Waits until the menu shows the page and takes input. */
	static GameMenuScreen ready(Menu m, int page) throws Exception {
		until(() -> Game.current() == m && (int) get(m, "page") == page && get(m, "menu") != null
				&& ((GameMenuScreen) get(m, "menu")).state == 1);
		return (GameMenuScreen) get(m, "menu");
	}

	static Menu open(int page) throws Exception {
		Menu m = new Menu(page);
		Screen.setScreen(m);
		ready(m, page);
		return m;
	}

	static void startsStage(int stage) throws Exception {
		assertEquals(stage, get(Game.waitFor(LevelScreen.class, 10000), "stageIndex"));
	}

	@Before
	public void setUp() throws Exception {
		Game.start();
		SaveData.saveLoaded = false;
		SaveData.selectedPlane = 0;
		SaveData.dialog = null;
		SaveData.planeUnlocked = new boolean[] {true, false, false, false};
	}

	@Test
	public void newGameStartsStageZeroWithTheChosenPlane() throws Exception {
		SaveData.planeUnlocked[1] = true;
		SaveData.unlockedStage = 5;
		Menu m = open(0);
		Game.key(-5, 1);
		GameMenuScreen g = ready(m, 2);
		Game.key(-4, 1);
		until(() -> g.getActiveIndex() == 1);
		Game.key(-5, 1);
		ready(m, 3);
		assertEquals(1, SaveData.selectedPlane);
		assertEquals(0, g.getActiveIndex());
		Game.key(-5, 1);
		startsStage(0);
	}

	@Test
	public void lockedPlaneOffersAPurchaseThatUnpaidLeavesItLocked() throws Exception {
		SaveData.credits = 3;
		SaveData.unlockedStage = 4;
		Menu m = open(0);
		Game.key(-5, 1);
		GameMenuScreen g = ready(m, 2);
		Game.key(-3, 1);
		until(() -> g.getActiveIndex() == 3);
		Game.key(-5, 1);
		until(() -> get(m, "dialog") != null);
		Object offer = get(m, "dialog");
		Game.key(-6, 1);
		until(() -> get(m, "dialog") != offer && get(m, "dialog") != null);
		assertTrue(((String[]) get(get(m, "dialog"), "lines"))[0].startsWith("购买失败"));
		Game.key(-7, 1);
		until(() -> get(m, "dialog") == null);
		assertFalse(SaveData.planeUnlocked[3]);
		assertEquals(0, SaveData.selectedPlane);
		assertEquals(3, SaveData.credits);
		assertEquals(4, SaveData.unlockedStage);
		assertSame(g, ready(m, 2));
	}

	@Test
	public void continueKeepsProgressAndALockedStageCannotBeStarted() throws Exception {
		SaveData.saveLoaded = true;
		SaveData.unlockedStage = 2;
		Menu m = open(0);
		Game.key(-2, 1);
		Game.key(-5, 1);
		ready(m, 2);
		Game.key(-5, 1);
		GameMenuScreen g = ready(m, 3);
		assertEquals(1, g.getActiveIndex());
		int[] x = (int[]) get(g, "stageX"), y = (int[]) get(g, "stageY");
		Game.key(-4, 1);
		for (int s : new int[] {2, 2, 1}) Game.screen.pointerPressed(x[s], y[s]);
		startsStage(1);
	}

	@Test
	public void resultsShowStatsThenUnlockNoticeThenMapAtNextStage() throws Exception {
		SaveData.unlockedStage = 3;
		SaveData.resetRatings();
		SaveData.scoreA = 19;
		SaveData.scoreB = 20;
		SaveData.recordResult(2);
		Object notice = SaveData.dialog;
		Menu m = open(11);
		GameMenuScreen g = (GameMenuScreen) get(m, "menu");
		assertEquals(5, get(g, "mode"));
		until(() -> ((int[]) get(g, "rowValues"))[0] == 19 && ((int[]) get(g, "rowValues"))[5] == 4);
		Game.key(-5, 1);
		until(() -> get(m, "dialog") == notice);
		assertNull(SaveData.dialog);
		Game.key(-7, 1);
		ready(m, 3);
		assertNull(get(m, "dialog"));
		assertEquals(3, g.getActiveIndex());
		assertTrue(SaveData.planeUnlocked[1]);
	}

	@Test
	public void backKeyReturnsOnePage() throws Exception {
		Menu m = open(0);
		assertEquals(5, ((String[]) get(get(m, "menu"), "itemLabels")).length);
		for (int i = 0; i < 3; i++) Game.key(-2, 1);
		Game.key(-5, 1);
		ready(m, 1);
		Game.key(-7, 1);
		ready(m, 0);
		Game.key(-5, 1);
		ready(m, 2);
		Game.key(-5, 1);
		ready(m, 3);
		Game.key(-7, 1);
		ready(m, 2);
		Game.key(-7, 1);
		ready(m, 0);
	}
}
