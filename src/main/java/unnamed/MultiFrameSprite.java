/*
 * Sprite of type 14 whose live animation is picked by the eight-way angle index, so its look
 * follows the direction set by setVelocity or setPositionAndVelocity. When dying it plays a shared
 * sequence once and then sets state 3. attack() fires every child.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MultiFrameSprite extends Sprite {
   private short[][] framesByDir;
   private short[] dyingFrames;
   private int frameIndex;

   public MultiFrameSprite() {
      this.typeId = 14;
   }

   public final void draw(Graphics g, int offsetX, int offsetY) {
      switch(this.state) {
      case 1:
         // angle must be 0 to 7, as angleToDirection gives.
         GfxUtil.drawFrame(g, this.framesByDir[this.angle][this.frameIndex], offsetX + FixedMath.toInt(this.posX), offsetY + FixedMath.toInt(this.posY));
         return;
      case 2:
         GfxUtil.drawFrame(g, this.dyingFrames[this.frameIndex], offsetX + FixedMath.toInt(this.posX), offsetY + FixedMath.toInt(this.posY));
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
         // move() runs first, so the wrap uses the sequence length for the direction that may have
         // just changed.
         this.frameIndex = ++this.frameIndex % this.framesByDir[this.angle].length;
         return;
      case 2:
         if(this.frameIndex < this.dyingFrames.length - 1) {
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
      // Maps direction indices to resources; 2 and 3 share one sequence, and so do 5 and 6.
      this.framesByDir = new short[8][];
      this.framesByDir[0] = GfxUtil.loadFrames(408);
      this.framesByDir[1] = GfxUtil.loadFrames(406);
      this.framesByDir[2] = GfxUtil.loadFrames(404);
      this.framesByDir[3] = GfxUtil.loadFrames(404);
      this.framesByDir[4] = GfxUtil.loadFrames(405);
      this.framesByDir[5] = GfxUtil.loadFrames(403);
      this.framesByDir[6] = GfxUtil.loadFrames(403);
      this.framesByDir[7] = GfxUtil.loadFrames(407);
      this.dyingFrames = GfxUtil.loadFrames(190);
   }

   public final FrameData[] getCollisionPoints(int type) {
      // Goes through getCurrentFrame, so the collision points follow the current direction.
      return this.state == 1?Actor.findPoints(this.getCurrentFrame(), type):null;
   }

   public final short getCurrentFrame() {
      switch(this.state) {
      case 1:
         return this.framesByDir[this.angle][this.frameIndex];
      case 2:
         return this.dyingFrames[this.frameIndex];
      default:
         return -1;
      }
   }
}
