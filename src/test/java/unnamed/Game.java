package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import prisabex.PrisaBexMidlet;

/** Starts the MIDlet once in MicroEmulator's headless host and plays it through its Screen, as a player does. */
final class Game {
	static PrisaBexMidlet midlet;
	static Screen screen;

	static synchronized void start() throws Exception {
		if (midlet != null) return;
		Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", "PrisaBex.jad", "prisabex.PrisaBexMidlet"});
		for (int i = 0; i < 200 && screen == null; i++) {
			Thread.sleep(50);
			midlet = (PrisaBexMidlet) MIDletBridge.getCurrentMIDlet();
			if (midlet != null) screen = (Screen) Display.getDisplay(midlet).getCurrent();
		}
	}

	/** The screen the game loop runs, once it is running. */
	static ThreadedScreen current() throws Exception {
		Field f = Screen.class.getDeclaredField("currentScreen");
		f.setAccessible(true);
		ThreadedScreen s = (ThreadedScreen) f.get(screen);
		return s != null && s.running ? s : null;
	}

	static ThreadedScreen waitFor(Class<?> type, long ms) throws Exception {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(50)) {
			ThreadedScreen s = current();
			if (type.isInstance(s)) return s;
		}
		throw new AssertionError("no " + type.getSimpleName() + " after " + ms + " ms, but " + current());
	}

	/** Presses and releases a key, then lets the loop run the given frames. */
	static void key(int code, int frames) throws Exception {
		screen.keyPressed(code);
		screen.keyReleased(code);
		Thread.sleep(50L * frames);
	}
}
