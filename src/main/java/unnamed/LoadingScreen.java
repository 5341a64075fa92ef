/*
 * Full-screen loading display that draws a black background, an outlined progress bar near the
 * bottom and a message whose trailing dots cycle on each draw. Progress is static, so loading code
 * can report it through setProgress or advanceProgress without holding the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LoadingScreen extends ThreadedScreen {
   private int barLength = Screen.width - 20;
   private int barHeight = 5;
   private int barX;
   private int barY;
   private static int progress;
   private static int progressTarget;
   private String[] messages = new String[]{"载入中，请稍候", "载入中，请稍候.", "载入中，请稍候..", "载入中，请稍候..."};
   private int messageIndex;

   public LoadingScreen() {
      // The bar is centred with a 10-pixel margin on each side and sits 5 pixels above the bottom.
      this.barX = (Screen.width - this.barLength) / 2;
      this.barY = Screen.height - this.barHeight - 5;
      progress = 0;
      this.setRunning();
   }

   public final void draw(Graphics g) {
      g.setClip(0, 0, Screen.width, Screen.height);
      g.setColor(0, 0, 0);
      g.fillRect(0, 0, Screen.width, Screen.height);
      g.setColor(255, 255, 255);
      g.drawRect(this.barX - 2, this.barY - 2, this.barLength + 4, this.barHeight + 4);
      // progress is a percentage. On a 240-wide screen the bar is 220 wide, so 50 fills 110
      // pixels; the multiply comes before the divide to avoid truncation.
      g.fillRect(this.barX, this.barY, this.barLength * progress / 100, this.barHeight);
      // The index advances on every draw. Anchor 36 is Graphics.BOTTOM with LEFT, so the text sits
      // just above the bar.
      g.drawString(this.messages[++this.messageIndex % this.messages.length], this.barX - 2, this.barY - 3, 36);
   }

   public final void update() {
   }

   public final void onKeyPressed(int keyCode) {
   }

   public final void onKeyReleased() {
   }

   public static void setProgress(int value) {
      progress = value;
      progressTarget = value;
   }

   public static void advanceProgress(int amount) {
      // Progress is measured from the last setProgress value and does not add up: setProgress(40)
      // followed by advanceProgress(5) twice leaves 45.
      progress = progressTarget + amount;
   }

   public final void onExit() {
   }

   public final void run() {
      this.setRunning();
   }

   public final void onPointer(int x, int y) {
   }

   public final void onResume() {
   }
}
