/*
 * Shows a music prompt on a black screen. The left soft key, or a tap in the bottom-left corner,
 * starts the music, and the right soft key or bottom-right corner stops it. Both return to the
 * main menu. run reports full loading progress and marks the screen running.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 开启关闭音乐的界面
 */
public final class MusicToggleScreen extends ThreadedScreen {

    private String onLabel = "开";

    private String offLabel = "关";

    private String musicLabel = "音乐";

    private int margin = 50;

    public final void draw(Graphics g) {
        g.setClip(0, 0, Screen.width, Screen.height);
        g.setColor(0);
        g.fillRect(0, 0, Screen.width, Screen.height);

        g.setColor(255, 255, 255);
        g.drawString(musicLabel, Screen.width / 2, Screen.height / 2, Graphics.TOP | Graphics.HCENTER);

        // softKey
        g.drawString(onLabel, 0, Screen.height, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString(offLabel, Screen.width, Screen.height, Graphics.BOTTOM | Graphics.RIGHT);
    }

    public final void update() {
    }

    public final void onKeyPressed(int key_code) {
        // -6 / -7: left / right soft key
        if (key_code == -6) {
            // The main menu is shown before the music call, whichever key is pressed.
            Screen.setScreen(new Menu(Menu.MAIN));
            SaveData.playMusic();
        } else if (key_code == -7) {
            Screen.setScreen(new Menu(Menu.MAIN));
            SaveData.stopMusic();
        }
    }

    public final void onKeyReleased() {
    }

    public final void onPointer(int x, int y) {
        // Taps within margin pixels of the bottom corners act as the soft keys. For example, at
        // 240x320 a tap with y of 270 or more and x of 50 or less counts as the left key.
        if (y >= Screen.height - margin) {
            if (x <= margin) {
                onKeyPressed(-6);
            } else if (x >= Screen.width - margin) {
                onKeyPressed(-7);
            }
        }
    }

    public final void onExit() {
    }

    public final void onResume() {
    }

    public final void run() {
        LoadingScreen.setProgress(100);

        setRunning();
    }
}
