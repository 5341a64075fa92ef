/*
 * Base for screens that draw, update and handle keys, pointer, exit and resume. running is a flag
 * set by setRunning, and startThread runs the screen's run() on a new thread.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class ThreadedScreen implements Runnable {
   public boolean running;

   public ThreadedScreen() {
      this.running = false;
   }

   public abstract void draw(Graphics g);

   public abstract void update();

   public abstract void onKeyPressed(int keyCode);

   public abstract void onKeyReleased();

   public abstract void onPointer(int x, int y);

   public abstract void onExit();

   public abstract void onResume();

   public final void setRunning() {
      this.running = true;
   }

   public final void startThread() {
      (new Thread(this)).start();
   }
}
