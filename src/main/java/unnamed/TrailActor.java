/*
 * Homing projectile drawn as a fading trail of six shrinking rounded squares. Each live tick it
 * changes its velocity toward its parent by at most accelX horizontally and accelY vertically,
 * moves, and shifts its record of past positions. If the parent is missing or not live, it asks
 * StageManager for an on-screen target instead. Dying plays a single animation and then sets state
 * 3. It reports no frame and no collision points.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TrailActor extends Actor {
   /**
    * Sets the size of all four arrays in the constructor, so changing it later would break their
    * indexing.
    */
   private int trailLength = 6;
   private int[] trailX;
   private int[] trailY;
   /**
    * Positions drawn on screen, each halfway between the current position and the matching trail
    * entry.
    */
   private int[] dotX;
   private int[] dotY;
   public int dotSize;
   private int accelX;
   private int accelY;
   private short[] frames;
   private int frameIndex;
   private int colorStepR;
   private int colorStepG;

   public TrailActor() {
      this.trailX = new int[this.trailLength];
      this.trailY = new int[this.trailLength];
      this.dotX = new int[this.trailLength];
      this.dotY = new int[this.trailLength];
      this.dotSize = 8;
      // The largest change in velocity per tick, in fixed point: 3 on x and 1 on y.
      this.accelX = FixedMath.parse("3");
      this.accelY = FixedMath.parse("1");
      // Dot i is coloured (255 - 50i, 255 - 10i, 255), so the sixth dot is (5, 205, 255).
      this.colorStepR = 50;
      this.colorStepG = 10;
   }

   public final void draw(Graphics g, int offsetX, int offsetY) {
      switch(this.state) {
      case 1:
         // The clip is reset to the whole screen, and offsetX and offsetY are not applied to the
         // trail.
         g.setClip(0, 0, Screen.width, Screen.height);

         for(int i = 0; i < this.trailLength; ++i) {
            g.setColor(255 - i * this.colorStepR, 255 - i * this.colorStepG, 255);
            int screenX = FixedMath.toInt(this.dotX[i]);
            int screenY = FixedMath.toInt(this.dotY[i]);
            // Sizes shrink from 8 down to 3, each centred on its dot; for example, dot 2 is 6 wide
            // and starts 3 pixels left of the dot.
            g.fillRoundRect(screenX - (this.dotSize - i) / 2, screenY - (this.dotSize - i) / 2, this.dotSize - i, this.dotSize - i, 5, 5);
         }
         break;
      case 2:
         GfxUtil.drawFrame(g, this.frames[this.frameIndex], offsetX + FixedMath.toInt(this.posX), offsetY + FixedMath.toInt(this.posY));
         return;
      default:
         return;
      }

   }

   public final void setPositionAndVelocity(int x, int y, int magnitude, int degrees) {
      super.setPositionAndVelocity(x, y, magnitude, degrees);

      // Filling the whole history with the start point makes the trail begin collapsed at that
      // point.
      for(int i = 0; i < this.trailLength; ++i) {
         this.trailX[i] = x;
         this.trailY[i] = y;
      }

   }

   public final void start() {
      this.state = 1;
   }

   public final void die() {
      this.state = 2;
      this.frameIndex = 0;
   }

   public final void update() {
      switch(this.state) {
      case 1:
         // Steer toward the parent, changing velocity by at most accelX/accelY per tick.
         if(this.parent != null && this.parent.state == 1) {
            int targetX;
            int targetY;
            // For ActorSprite or Enemy parents, the target subtracts LevelScreen.cameraX
            // (converted with fromInt) and LevelScreen.scrollOffset (used as is).
            if(!(this.parent instanceof ActorSprite) && !(this.parent instanceof Enemy)) {
               targetX = this.parent.posX;
               targetY = this.parent.posY;
            } else {
               targetX = FixedMath.subtract(this.parent.posX, FixedMath.fromInt(LevelScreen.cameraX));
               targetY = FixedMath.subtract(this.parent.posY, LevelScreen.scrollOffset);
            }

            int dx;
            // The speed is compared with the whole-pixel distance. If it is within one step of the
            // distance, it is set to exactly that distance. For example, dx 10, vx 2 and accel 3
            // give vx 5.
            if((dx = FixedMath.toInt(FixedMath.subtract(targetX, this.posX))) < FixedMath.toInt(this.velocityX)) {
               if(FixedMath.toInt(FixedMath.subtract(this.velocityX, FixedMath.subtract(targetX, this.posX))) >= FixedMath.toInt(this.accelX)) {
                  this.velocityX = FixedMath.subtract(this.velocityX, this.accelX);
               } else {
                  this.velocityX = FixedMath.subtract(targetX, this.posX);
               }
            } else if(dx > FixedMath.toInt(this.velocityX)) {
               if(FixedMath.toInt(FixedMath.subtract(FixedMath.subtract(targetX, this.posX), this.velocityX)) >= FixedMath.toInt(this.accelX)) {
                  this.velocityX = FixedMath.add(this.velocityX, this.accelX);
               } else {
                  this.velocityX = FixedMath.subtract(targetX, this.posX);
               }
            }

            int dy;
            // The same rule applies to y, with the smaller accelY.
            if((dy = FixedMath.toInt(FixedMath.subtract(targetY, this.posY))) < FixedMath.toInt(this.velocityY)) {
               if(FixedMath.toInt(FixedMath.subtract(this.velocityY, FixedMath.subtract(targetY, this.posY))) >= FixedMath.toInt(this.accelY)) {
                  this.velocityY = FixedMath.subtract(this.velocityY, this.accelY);
               } else {
                  this.velocityY = FixedMath.subtract(targetY, this.posY);
               }
            } else if(dy > FixedMath.toInt(this.velocityY)) {
               if(FixedMath.toInt(FixedMath.subtract(FixedMath.subtract(targetY, this.posY), this.velocityY)) >= FixedMath.toInt(this.accelY)) {
                  this.velocityY = FixedMath.add(this.velocityY, this.accelY);
               } else {
                  this.velocityY = FixedMath.subtract(targetY, this.posY);
               }
            }
         } else {
            // setParent also updates the behavior's first reference.
            this.setParent(StageManager.getInstance().findOnScreenTarget());
            // A stalled projectile is given an upward velocity of 5, since screen y grows
            // downward.
            if(FixedMath.toInt(this.velocityX) == 0 && FixedMath.toInt(this.velocityY) == 0) {
               this.velocityY = FixedMath.fromInt(-5);
            }
         }

         this.posX = FixedMath.add(this.posX, this.velocityX);
         this.posY = FixedMath.add(this.posY, this.velocityY);

         // Walking from the tail lets each entry take its predecessor's value before that value is
         // overwritten; a forward walk would copy one value all the way down.
         for(int i = this.trailLength - 1; i >= 0; --i) {
            if(i > 0) {
               this.trailX[i] = this.trailX[i - 1];
               this.trailY[i] = this.trailY[i - 1];
            } else {
               this.trailX[i] = this.posX;
               this.trailY[i] = this.posY;
            }
         }

         for(int i = 0; i < this.trailLength; ++i) {
            // Midpoint between position and history; for example, position 100 and trail entry 80
            // give a dot at 90.
            this.dotX[i] = FixedMath.add(this.posX, FixedMath.divide(FixedMath.subtract(this.trailX[i], this.posX), FixedMath.fromInt(2)));
            this.dotY[i] = FixedMath.add(this.posY, FixedMath.divide(FixedMath.subtract(this.trailY[i], this.posY), FixedMath.fromInt(2)));
         }
         break;
      case 2:
         // The death animation plays once, and the tick after its last frame sets state 3.
         if(this.frameIndex < this.frames.length - 1) {
            ++this.frameIndex;
            return;
         }

         this.state = 3;
      default:
      }

   }

   public final void attack() {
   }

   public final void loadFrames() {
      this.frames = GfxUtil.loadFrames(189);
   }

   public final FrameData[] getCollisionPoints(int type) {
      return null;
   }

   public final short getCurrentFrame() {
      return -1;
   }
}
