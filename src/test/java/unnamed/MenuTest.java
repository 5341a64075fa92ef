/*
 * Drives Menu end to end in the headless game through Game.key and screen pointer presses, reading
 * its private fields by reflection. setUp resets SaveData before each test: no save, plane 0
 * chosen, only plane 0 unlocked and no pending dialog.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.PlayTest.*;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {
	/** Waits until the menu shows the page and takes input. */
	static GameMenuScreen ready(Menu m, int page) throws Exception {
		// State 1 is when Menu accepts input, so keys sent before it would be dropped.
		until(() -> cur() == m && (int) get(m, "page") == page && get(m, "menu") != null
				&& ((GameMenuScreen) get(m, "menu")).state == 1, "menu page " + page);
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
		// -5 selects new game, -4 moves to plane 1, and selecting it opens the stage map at index
		// 0.
		Game.key(-5, 1);
		GameMenuScreen g = ready(m, 2);
		Game.key(-4, 1);
		until(() -> g.getActiveIndex() == 1, "menu");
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
		// -3 from plane 0 wraps to plane 3, which is locked.
		Game.key(-3, 1);
		until(() -> g.getActiveIndex() == 3, "menu");
		Game.key(-5, 1);
		until(() -> get(m, "dialog") != null, "menu");
		Object offer = get(m, "dialog");
		// The purchase fails here, so the failure dialog replaces the offer and nothing in
		// SaveData changes.
		Game.key(-6, 1);
		until(() -> get(m, "dialog") != offer && get(m, "dialog") != null, "menu");
		assertTrue(((String[]) get(get(m, "dialog"), "lines"))[0].startsWith("购买失败"));
		Game.key(-7, 1);
		until(() -> get(m, "dialog") == null, "menu");
		assertFalse(SaveData.planeUnlocked[3]);
		assertEquals(0, SaveData.selectedPlane);
		assertEquals(3, SaveData.credits);
		assertEquals(4, SaveData.unlockedStage);
		// Closing returns to the same plane page and the same menu object.
		assertSame(g, ready(m, 2));
	}

	@Test
	public void continueKeepsProgressAndALockedStageCannotBeStarted() throws Exception {
		SaveData.saveLoaded = true;
		SaveData.unlockedStage = 2;
		Menu m = open(0);
		// With a save, one step down reaches continue, and the map opens at stage 1 because
		// unlockedStage is 2.
		Game.key(-2, 1);
		Game.key(-5, 1);
		ready(m, 2);
		Game.key(-5, 1);
		GameMenuScreen g = ready(m, 3);
		assertEquals(1, g.getActiveIndex());
		int[] x = (int[]) get(g, "stageX"), y = (int[]) get(g, "stageY");
		Game.key(-4, 1);
		// Taps stage 2 twice and then stage 1; only stage 1 starts.
		for (int s : new int[] {2, 2, 1}) Game.screen.pointerPressed(x[s], y[s]);
		startsStage(1);
	}

	@Test
	public void resultsShowStatsThenUnlockNoticeThenMapAtNextStage() throws Exception {
		SaveData.unlockedStage = 3;
		SaveData.resetRatings();
		SaveData.scoreA = 19;
		SaveData.scoreB = 20;
		// recordResult leaves an unlock notice in SaveData.dialog, which the results page shows
		// after its stats.
		SaveData.recordResult(2);
		Object notice = SaveData.dialog;
		Menu m = open(11);
		GameMenuScreen g = (GameMenuScreen) get(m, "menu");
		assertEquals(5, get(g, "mode"));
		until(() -> ((int[]) get(g, "rowValues"))[0] == 19 && ((int[]) get(g, "rowValues"))[5] == 4, "menu");
		Game.key(-5, 1);
		until(() -> get(m, "dialog") == notice, "menu");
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
		// Without a save there are 5 items, so three steps down reach help.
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
