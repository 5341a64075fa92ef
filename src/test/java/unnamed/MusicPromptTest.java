/*
 * Checks that key -7 on the music prompt leads to the main menu with music left off.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class MusicPromptTest {
	@Test
	public void softKeyLeavesThePromptForTheMainMenu() throws Exception {
		Game.start();
		Screen.setScreen(new MusicToggleScreen());
		Game.waitFor(MusicToggleScreen.class, 5000);
		Game.key(-7, 2);
		Game.waitFor(Menu.class, 5000);
		assertFalse(SaveData.isMusicOn());
	}
}
