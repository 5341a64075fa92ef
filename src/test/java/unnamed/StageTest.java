/*
 * Plays all nine stages with each of the four planes at speed 1 and captures System.err. It fails
 * when the log holds a stack frame from this package after enemies become active.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class StageTest {
	@Test
	public void everyStageStartsWithEveryPlane() throws Exception {
		Game.start();
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		PlayTest.speed(1);
		try {
			for (int stage = 0; stage < 9; stage++)
				for (int plane = 0; plane < 4; plane++) {
					PlayTest.fly(PlayTest.play(stage, plane));
					PlayTest.until(() -> PlayTest.list("enemies").stream().anyMatch(e -> ((Actor) e).state != 0), "enemies up");
					Thread.sleep(200);
					// The log is never cleared, so a trace from an earlier run also fails every
					// later check.
					assertFalse("stage " + stage + " plane " + plane + ": " + log, log.toString().contains("at unnamed."));
				}
		} finally {
			// Restores speed and the original stream, then echoes the captured log.
			PlayTest.speed(50);
			System.setErr(err);
			err.print(log);
		}
	}
}
