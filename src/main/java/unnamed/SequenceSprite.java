/*
 * Container that owns an array of Unit objects and moves with them. While live it checks each tick
 * whether every unit reports finished, and dies once they all do. While dying it plays an end
 * animation over its own looping frame, then makes the units die one at a time, each waiting for
 * the previous one's isFinished. Finally it calls finish on all of them and ends in state 3. units
 * must be assigned before the first update.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SequenceSprite extends Sprite {
   private short[] frameA;
   private short[] frameB;
   private int frameIndex = 0;
   private int subIndex = 0;
   public Unit[] units;
   private int unitIndex;

   public SequenceSprite() {
      this.loadFrames();
   }

   public final void draw(Graphics g, int offsetX, int offsetY) {
      switch(this.state) {
      case 1:
         GfxUtil.drawFrame(g, this.frameA[this.frameIndex], offsetX + FixedMath.toInt(this.posX), offsetY + FixedMath.toInt(this.posY));
         return;
      case 2:
         GfxUtil.drawFrame(g, this.frameA[this.frameIndex], offsetX + FixedMath.toInt(this.posX), offsetY + FixedMath.toInt(this.posY));
         if(this.subIndex < this.frameB.length) {
            GfxUtil.drawFrame(g, this.frameB[this.subIndex], offsetX + FixedMath.toInt(this.posX), offsetY + FixedMath.toInt(this.posY));
         }
      default:
      }
   }

   public final void start() {
      this.state = 1;
      this.frameIndex = 0;
   }

   public final void die() {
      this.state = 2;
      // frameIndex is not reset, so the base loop carries on while the death chain resets.
      this.subIndex = 0;
      this.unitIndex = 0;
   }

   public final void update() {
      // The base loop advances in every state, so getCurrentFrame always has a valid frame to
      // return.
      this.frameIndex = ++this.frameIndex % this.frameA.length;
      switch(this.state) {
      case 1:
         this.move();
         boolean allDone = true;

         for(int i = 0; i < this.units.length; ++i) {
            // A single unfinished unit keeps the container alive.
            if(!this.units[i].isFinished()) {
               allDone = false;
            }
         }

         if(allDone) {
            this.die();
            return;
         }
         break;
      case 2:
         // Blow up the units one after another once the end animation has played.
         if(this.subIndex < this.frameB.length) {
            // With 4 end frames, subIndex runs from 1 to 4; reaching 4 kills unit 0, and draw
            // stops showing the end animation.
            ++this.subIndex;
            if(this.subIndex == this.frameB.length) {
               this.units[this.unitIndex].die();
            }
         } else if(this.unitIndex < this.units.length - 1) {
            // Moves to the next unit only after the current one reports finished.
            if(this.units[this.unitIndex].isFinished()) {
               ++this.unitIndex;
               this.units[this.unitIndex].die();
            }
         } else if(this.units[this.unitIndex].isFinished()) {
            for(int i = 0; i < this.units.length; ++i) {
               this.units[i].finish();
            }

            this.state = 3;
         }
      default:
      }
   }

   public final void attack() {
   }

   public final void loadFrames() {
      this.frameA = GfxUtil.loadFrames(109);
      this.frameB = GfxUtil.loadFrames(190);
   }

   public final FrameData[] getCollisionPoints(int type) {
      // The container itself is never hit.
      return null;
   }

   public final short getCurrentFrame() {
      return this.frameA[this.frameIndex];
   }
}
