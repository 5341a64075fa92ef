/*
 * Tests SaveData persistence, grading and unlocking. Each test starts from a restarted game with
 * ratings reset and no pending dialog. One test checks that saveRecord then loadRecord brings back
 * fields overwritten in between, negative scores included. The others drive recordResult through
 * scoreA and scoreB.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class SaveDataTest {
	@Before
	public void setUp() throws Exception {
		Game.start();
		SaveData.resetRatings();
		SaveData.dialog = null;
	}

	@Test
	public void savedProgressIsRestored() {
		SaveData.unlockedUpgrades[1][2] = false;
		SaveData.planeScores[4] = 3;
		SaveData.planeScores[5] = -1;
		SaveData.unlockedStage = 6;
		SaveData.planeUnlocked[2] = true;
		SaveData.credits = 2;
		SaveData.selectedStage = 1;
		SaveData.saveRecord();
		// Every saved field is overwritten and saveLoaded is cleared, so each assert below can
		// pass only through loadRecord.
		SaveData.unlockedUpgrades[1][2] = true;
		SaveData.planeScores[4] = SaveData.planeScores[5] = 0;
		SaveData.unlockedStage = 1;
		SaveData.planeUnlocked[2] = false;
		SaveData.credits = SaveData.selectedStage = 0;
		SaveData.saveLoaded = false;
		SaveData.loadRecord();
		assertTrue(SaveData.saveLoaded);
		assertFalse(SaveData.unlockedUpgrades[1][2]);
		assertEquals(3, SaveData.planeScores[4]);
		assertEquals(-1, SaveData.planeScores[5]);
		assertEquals(6, SaveData.unlockedStage);
		assertTrue(SaveData.planeUnlocked[2]);
		assertEquals(2, SaveData.credits);
		assertEquals(1, SaveData.selectedStage);
	}

	@Test
	public void gradeRisesAtEachTenthFromSixTenths() {
		// With scoreB at 1000, the results run 500 to 0, 650 to 1, 750 to 2, 850 to 3 and 950 to
		// 4, each stored in planeScores[0] as well.
		SaveData.scoreB = 1000;
		int[] scores = {500, 650, 750, 850, 950};
		for (int g = 0; g < scores.length; g++) {
			SaveData.scoreA = scores[g];
			SaveData.recordResult(0);
			assertEquals(g, SaveData.grade);
			assertEquals(g, SaveData.planeScores[0]);
		}
	}

	@Test
	public void clearingAStageUnlocksTheNextOnlyForwardAndPlanesOnce() {
		// With unlockedStage at 5, stage 0 leaves it at 5 and stage 4 raises it to 6. With
		// unlockedStage at 9, stage 8 keeps it at 9.
		SaveData.scoreA = SaveData.scoreB = 1;
		SaveData.unlockedStage = 5;
		SaveData.recordResult(0);
		assertEquals(5, SaveData.unlockedStage);
		SaveData.recordResult(4);
		assertEquals(6, SaveData.unlockedStage);
		SaveData.unlockedStage = 9;
		SaveData.recordResult(8);
		assertEquals(9, SaveData.unlockedStage);
		// Stages 2, 4 and 8 unlock planes 1, 2 and 3, setting a dialog only the first time. Stage
		// 3 leaves plane 1 locked.
		int[] stage = {2, 4, 8};
		for (int p = 1; p <= 3; p++) {
			SaveData.planeUnlocked[p] = false;
			SaveData.dialog = null;
			SaveData.recordResult(stage[p - 1]);
			assertTrue(SaveData.planeUnlocked[p]);
			assertNotNull(SaveData.dialog);
			SaveData.dialog = null;
			SaveData.recordResult(stage[p - 1]);
			assertNull(SaveData.dialog);
		}
		SaveData.planeUnlocked[1] = false;
		SaveData.recordResult(3);
		assertFalse(SaveData.planeUnlocked[1]);
	}
}
