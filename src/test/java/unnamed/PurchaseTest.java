/*
 * Tests that each paid purchase in SaveData changes nothing unless the stubbed SMS Connection
 * reports payment, and that once paid it lasts through a save and reload and sends a message. The
 * helper pay raises the stub's paid flag for one purchase call only. The helper purchase runs the
 * shared checks, taking a buy action, a test of whether it took effect and an undo.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

public class PurchaseTest {
	@Before
	public void setUp() throws Exception {
		Game.start();
		// Clearing the recorded recipient and text lets the later assertNull prove that an unpaid
		// purchase sent nothing.
		Connection.to = Connection.text = null;
	}

	private static boolean pay(boolean paid, BooleanSupplier buy) {
		Connection.paid = paid;
		try {
			return buy.getAsBoolean();
		} finally {
			// Resetting in finally means a purchase that throws still cannot leave the next call
			// paid.
			Connection.paid = false;
		}
	}

	/** Unpaid: false and nothing changes, in memory or saved; paid: applied, saved, and the jad's text sent to its number. */
	private static void purchase(BooleanSupplier buy, BooleanSupplier applied, Runnable undo) {
		// Undoing before saving puts the unapplied state in the record, so loadRecord below can
		// only restore that state.
		undo.run();
		SaveData.saveRecord();
		assertFalse(pay(false, buy));
		assertFalse(applied.getAsBoolean());
		SaveData.loadRecord();
		assertFalse(applied.getAsBoolean());
		assertNull(Connection.text);
		assertTrue(pay(true, buy));
		assertTrue(applied.getAsBoolean());
		// Undoing in memory and then loading shows the paid purchase reached the saved record, not
		// only the fields.
		undo.run();
		SaveData.loadRecord();
		assertTrue(applied.getAsBoolean());
		assertEquals("sms://00000", Connection.to);
		assertEquals("PLACEHOLDER", Connection.text);
	}

	@Test
	public void buyCredits() {
		purchase(SaveData::buyCredits, () -> SaveData.credits == SaveData.initialCredits, () -> SaveData.credits = 0);
	}

	@Test
	public void unlockUpgrade() {
		purchase(() -> SaveData.unlockUpgrade(2, 1), () -> SaveData.unlockedUpgrades[2][1], () -> SaveData.unlockedUpgrades[2][1] = false);
	}

	@Test
	public void unlockPlane() {
		purchase(() -> SaveData.unlockPlane(3), () -> SaveData.planeUnlocked[3], () -> SaveData.planeUnlocked[3] = false);
	}

	@Test
	public void skillWithoutEnergyOutsideStageOneOffersEnergyThatUnpaidDoesNotGive() throws Exception {
		LevelScreen l = PlayTest.play(1, 0);
		ControlledActor p = PlayTest.fly(l);
		// With level and timer zeroed while the game is frozen, key -6 opens the dialog, and key
		// -7 returns gameState to 0 with the level still 0.
		PlayTest.frozen(() -> {
			p.level = 0;
			p.timer = 0;
		});
		Game.key('*', 2);
		assertEquals(4, PlayTest.get(l, "gameState"));
		assertFalse((Boolean) PlayTest.get(l, "dialogOpen"));
		Game.key(-6, 2);
		assertTrue((Boolean) PlayTest.get(l, "dialogOpen"));
		assertEquals(0, p.level);
		Game.key(-7, 2);
		assertEquals(0, PlayTest.get(l, "gameState"));
		assertEquals(0, p.level);
	}
}
