/*
 * Enemy attached to a Spawner through a SteeringBehavior2, which pulls it to anchor slot 0 or 1
 * (set by the variant) of a random part type on the spawner's current frame. While live it loops
 * its normal animation. attack() switches it to an alert animation, and at the end of that
 * animation every child fires and the normal loop resumes. While dying it keeps being steered as a
 * shared end animation advances. isFinished reports when that animation is done, and a separate
 * finish() call is needed to reach state 3.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EnemySprite extends Sprite {
   private short[] normalFrames;
   private short[] cooldownFrames;
   private short[] alertFrames;
   private short[] deadFrames;
   private int frameIndex;
   private boolean alerted;
   private boolean variant;

   public EnemySprite(boolean variant, int baseHp, Spawner spawner) {
      this.variant = variant;
      if(variant) {
         // The variant enemy takes slot 0 and the other takes slot 1.
         this.behavior = new SteeringBehavior2(spawner, GfxUtil.randomBelow(7), 0);
      } else {
         this.behavior = new SteeringBehavior2(spawner, GfxUtil.randomBelow(7), 1);
      }

      // second must be set before any apply(), because apply() moves second.
      this.behavior.second = this;
      this.setHeading(baseHp, 0);
      // Frames are loaded here, so the sprite can be drawn as soon as it is built.
      this.loadFrames();
   }

   public final void draw(Graphics g, int offsetX, int offsetY) {
      switch(this.state) {
      case 1:
         if(this.alerted) {
            GfxUtil.drawFrame(g, this.alertFrames[this.frameIndex], offsetX + FixedMath.toInt(this.posX), offsetY + FixedMath.toInt(this.posY));
         } else {
            GfxUtil.drawFrame(g, this.normalFrames[this.frameIndex], offsetX + FixedMath.toInt(this.posX), offsetY + FixedMath.toInt(this.posY));
         }
         break;
      case 2:
         // The cooldown frame is drawn under the dead frame. Once frameIndex reaches the cooldown
         // length, only the dead frame remains.
         if(this.frameIndex < this.cooldownFrames.length) {
            GfxUtil.drawFrame(g, this.cooldownFrames[this.frameIndex], offsetX + FixedMath.toInt(this.posX), offsetY + FixedMath.toInt(this.posY));
         }

         GfxUtil.drawFrame(g, this.deadFrames[0], offsetX + FixedMath.toInt(this.posX), offsetY + FixedMath.toInt(this.posY));
      default:
      }
   }

   public final void start() {
      this.state = 1;
      this.frameIndex = 0;
      this.alerted = false;
   }

   public final void die() {
      this.state = 2;
      this.frameIndex = 0;
   }

   public final void finish() {
      this.state = 3;
   }

   public final boolean isFinished() {
      // Becomes true once update has pushed frameIndex one past the last cooldown frame. It then
      // stays true until finish() is called, because the index stops there.
      return this.state == 2 && this.frameIndex == this.cooldownFrames.length;
   }

   public final void update() {
      switch(this.state) {
      case 1:
         // move() applies the behavior, so steering continues during the alert animation.
         this.move();
         if(this.alerted) {
            // The alert animation plays once. With 3 frames, the tick at index 2 fires every child
            // and returns to normal frame 0.
            if(this.frameIndex < this.alertFrames.length - 1) {
               ++this.frameIndex;
               return;
            }

            if(this.children != null) {
               for(int i = 0; i < this.children.length; ++i) {
                  this.children[i].fire();
               }
            }

            this.alerted = false;
            this.frameIndex = 0;
            return;
         }

         this.frameIndex = ++this.frameIndex % this.normalFrames.length;
         break;
      case 2:
         // Repeats move()'s steering and scaled step but does not update children.
         if(this.behavior != null) {
            this.behavior.apply();
         }

         this.posX = FixedMath.add(this.posX, FixedMath.multiply(this.velocityX, SaveData.startingLevel));
         this.posY = FixedMath.add(this.posY, FixedMath.multiply(this.velocityY, SaveData.startingLevel));
         // Stops at cooldownFrames.length, one past the last frame, which is the value isFinished
         // and draw check for.
         if(this.frameIndex < this.cooldownFrames.length) {
            ++this.frameIndex;
         }
      default:
      }
   }

   public final void attack() {
      // Only starts the alert animation; children fire when it ends in update.
      this.alerted = true;
      this.frameIndex = 0;
   }

   public final void loadFrames() {
      if(this.variant) {
         this.normalFrames = GfxUtil.loadFrames(410);
         this.alertFrames = GfxUtil.loadFrames(412);
         this.cooldownFrames = GfxUtil.loadFrames(190);
         this.deadFrames = GfxUtil.loadFrames(414);
      } else {
         this.normalFrames = GfxUtil.loadFrames(411);
         this.alertFrames = GfxUtil.loadFrames(413);
         this.cooldownFrames = GfxUtil.loadFrames(190);
         this.deadFrames = GfxUtil.loadFrames(415);
      }

   }

   public final FrameData[] getCollisionPoints(int type) {
      // Collision points exist only during the alert animation.
      return this.state == 1 && this.alerted?Actor.findPoints(this.alertFrames[this.frameIndex], type):null;
   }

   public final short getCurrentFrame() {
      switch(this.state) {
      case 1:
         return this.alerted?this.alertFrames[this.frameIndex]:this.normalFrames[this.frameIndex];
      case 2:
         // While dying, the dead frame is reported whatever the cooldown progress.
         return this.deadFrames[0];
      default:
         return -1;
      }
   }
}
