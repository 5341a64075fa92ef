/*
 * Plays one MIDI resource at a time through a single shared MMAPI Player kept in static fields.
 * play builds a new player only when the requested resource differs from the last one, closing the
 * old player first. It then applies the volume and starts playback unless the player is already
 * running. stop halts and rewinds but keeps the player, and the enabled flag gates play only.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer {
    private static boolean enabled = true;
    private static Player player;
    private static VolumeControl volumeControl;
    private static int volumeLevel = 5;
    private static String currentMedia;

    /**
     * An instance is created only to obtain a Class for getResourceAsStream; currentMedia is
     * recorded before the stream is opened.
     */
    private static Player createPlayer(String mediaFile) throws Exception {
        MidiPlayer midiPlayer = new MidiPlayer();
        currentMedia = mediaFile;
        InputStream in = midiPlayer.getClass().getResourceAsStream(mediaFile);
        return Manager.createPlayer(in, "audio/midi");
    }

    public static void play(int maxLoops, String mediaFile) throws Exception {
        if (enabled) {
            if (currentMedia == null || !currentMedia.equals(mediaFile)) {
                if (player != null) {
                    player.stop();
                    player.deallocate();
                    player.close();
                    player = null;
                    // The old control belongs to the closed player, so it is cleared here and
                    // fetched again from the new one.
                    volumeControl = null;
                }
                player = createPlayer(mediaFile);
                player.realize();
                player.prefetch();
            }
            // 100 and 0 are Player.UNREALIZED and Player.CLOSED, where getControl cannot be used;
            // volumeLevel 5 times 20 gives level 100, the top of the 0 to 100 scale.
            if (!(player.getState() == 100 || player.getState() == 0)) {
                if (volumeControl == null) {
                    volumeControl = (VolumeControl) player.getControl("VolumeControl");
                }
                volumeControl.setLevel((volumeLevel) * 20);
            }
            // 400 is Player.STARTED, so a running player is not restarted; a negative count prints
            // the error but still starts with the loop count set earlier.
            if (player.getState() != 400) {
                if (maxLoops >= 0) {
                    // 0 means loop forever
                    if (maxLoops == 0) {
                        maxLoops = -1;
                    }
                    player.setLoopCount(maxLoops);
                } else {
                    System.out.println("loop error!");
                    System.out.println("循环次数错误！");
                }
                player.start();
            }
        }
    }

    public static void stop() throws Exception {
        if (player != null) {
            player.stop();
            player.setMediaTime(0);
        }
    }
}
