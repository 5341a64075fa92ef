/*
 * Sprite of type 15 that loops a live animation while Actor.move steps it, then plays a death
 * animation once and sets state 3. attack() fires every child, and collision points come only from
 * the live frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TwoPhaseSprite extends Sprite {
   private short[] frameA;
   private short[] frameB;
   private int frameIndex;

   public TwoPhaseSprite() {
      this.typeId = 15;
   }

   public final void draw(Graphics g, int offsetX, int offsetY) {
      switch(this.state) {
      case 1:
         GfxUtil.drawFrame(g, this.frameA[this.frameIndex], offsetX + FixedMath.toInt(this.posX), offsetY + FixedMath.toInt(this.posY));
         return;
      case 2:
         // Falls through in state 2, so states 0 and 3 draw nothing.
         GfxUtil.drawFrame(g, this.frameB[this.frameIndex], offsetX + FixedMath.toInt(this.posX), offsetY + FixedMath.toInt(this.posY));
      default:
      }
   }

   public final void start() {
      this.state = 1;
      this.frameIndex = 0;
   }

   public final void die() {
      this.state = 2;
      this.frameIndex = 0;
   }

   public final void update() {
      switch(this.state) {
      case 1:
         this.move();
         // move() runs before the frame advances, so the behavior and children update first; with
         // 6 frames, index 5 wraps to 0.
         this.frameIndex = ++this.frameIndex % this.frameA.length;
         return;
      case 2:
         // The last death frame is shown for one tick before the next update sets state 3.
         if(this.frameIndex < this.frameB.length - 1) {
            ++this.frameIndex;
            return;
         }

         this.state = 3;
      default:
      }
   }

   public final void attack() {
      if(this.children != null) {
         for(int i = 0; i < this.children.length; ++i) {
            this.children[i].fire();
         }
      }

   }

   public final void loadFrames() {
      this.frameA = GfxUtil.loadFrames(462);
      this.frameB = GfxUtil.loadFrames(190);
   }

   public final FrameData[] getCollisionPoints(int type) {
      // Returns null outside state 1, so callers must check for it.
      return this.state == 1?Actor.findPoints(this.frameA[this.frameIndex], type):null;
   }

   public final short getCurrentFrame() {
      switch(this.state) {
      case 1:
         return this.frameA[this.frameIndex];
      case 2:
         return this.frameB[this.frameIndex];
      default:
         return -1;
      }
   }
}
