/*
 * Base class for moving game objects, storing a fixed-point position and velocity, a life-cycle
 * state, hit points, an optional Effect and optional ChildSprite attachments. Subclasses supply
 * frames, drawing and the state changes, and they reuse the helpers here. The helpers step the
 * object each tick, kill it when it leaves the screen or runs out of hp, and pause or resume
 * children together with their owner. findPoints turns a frame's parts into anchor points, which
 * subclasses use for collisions and SteeringBehavior2 uses to attach actors.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Actor {
   /**
    * Set through setParent, which also points behavior.first at the same actor.
    */
   public Actor parent;
   public int posX;
   public int posY;
   public int velocityX;
   public int velocityY;
   /**
    * Subclasses use 1 while live, 2 while a dying animation plays and 3 once done; checkBounds
    * acts only on 1.
    */
   public int state;
   /**
    * Holds a direction index 0 to 7 from angleToDirection, not degrees.
    */
   public int angle;
   public int hp;
   public int speed;
   public Effect behavior;
   public int dirX;
   public int dirY;
   public ChildSprite[] children;
   public boolean active = true;

   /**
    * Scales baseHp by the selected stage's difficulty factor and stores the result in both dirY
    * and hp, so dirY keeps the starting value while damage lowers hp.
    */
   public final void setHeading(int baseHp, int speed) {
      this.dirY = FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt(baseHp), SaveData.difficultyScales[SaveData.selectedStage]));
      this.hp = this.dirY;
      this.speed = speed;
   }

   public void setPositionAndVelocity(int x, int y, int magnitude, int degrees) {
      this.posX = x;
      this.posY = y;
      // The velocity and the facing index both come from the same degrees, so the sprite's
      // direction matches its travel.
      this.velocityX = Angles.offsetX(magnitude, degrees);
      this.velocityY = Angles.offsetY(magnitude, degrees);
      this.angle = angleToDirection(degrees);
   }

   public void setChildren(ChildSprite[] children) {
      this.children = children;
   }

   public final void setPosition(int x, int y) {
      this.posX = x;
      this.posY = y;
   }

   public final int getSpeed() {
      // Returns the length of the velocity vector rather than the speed field.
      return Angles.distance(this.velocityX, this.velocityY);
   }

   public final void setVelocity(int vx, int vy) {
      this.velocityX = vx;
      this.velocityY = vy;
      // Angles.angleBetween takes the y component first.
      this.angle = angleToDirection(Angles.angleBetween(vy, vx));
   }

   public final void setParent(Actor parent) {
      this.parent = parent;
      // The behavior's first reference is kept equal to parent.
      if(this.behavior != null) {
         this.behavior.first = parent;
      }

   }

   public abstract void draw(Graphics g, int offsetX, int offsetY);

   public abstract void start();

   public abstract void die();

   public abstract void update();

   public abstract void attack();

   public abstract void loadFrames();

   public abstract FrameData[] getCollisionPoints(int type);

   public abstract short getCurrentFrame();

   // Centre points of all parts of the given frame that have the given type.
   public static FrameData[] findPoints(int frame, int type) {
      short[] parts = GfxUtil.partGroups[frame];
      int count = 0;

      // The first pass only counts matches so that the array is sized exactly. A frame with no
      // matching parts yields a zero-length array.
      for(int i = 0; i < parts.length; ++i) {
         if(GfxUtil.partType[parts[i]] == type) {
            ++count;
         }
      }

      FrameData[] points = new FrameData[count];
      int index = 0;

      for(int i = 0; i < parts.length; ++i) {
         if(GfxUtil.partType[parts[i]] == type) {
            short left = GfxUtil.partX[parts[i]];
            short top = GfxUtil.partY[parts[i]];
            short width = GfxUtil.partWidth[parts[i]];
            short height = GfxUtil.partHeight[parts[i]];
            // Integer division truncates, so a part at left 10, top 4, width 6, height 5 gives the
            // centre (13, 6).
            int centerX = left + width / 2;
            int centerY = top + height / 2;
            points[index++] = new FrameData(centerX, centerY);
         }
      }

      return points;
   }

   public void checkBounds() {
      // Positions are fixed-point and are converted before the test. The 100-pixel margin lets an
      // object leave the screen fully before it is removed.
      if(this.state == 1 && (FixedMath.toInt(this.posX) < -100 || FixedMath.toInt(this.posX) > Screen.width + 100 || FixedMath.toInt(this.posY) < -100 || FixedMath.toInt(this.posY) > Screen.height + 100)) {
         this.die();
      }

   }

   public void damage(int amount) {
      this.hp -= amount;
      // Reaching exactly zero also kills the actor.
      if(this.hp <= 0) {
         this.die();
      }

   }

   public final void activate() {
      this.active = true;
      if(this.children != null) {
         for(int i = 0; i < this.children.length; ++i) {
            this.children[i].resume();
         }
      }

   }

   public final void deactivate() {
      this.active = false;
      if(this.children != null) {
         for(int i = 0; i < this.children.length; ++i) {
            this.children[i].pause();
         }
      }

   }

   // Maps an angle in degrees to one of eight direction indices.
   public static int angleToDirection(int degrees) {
      // Java's % keeps the sign of the dividend, so -90 becomes -90 here and is then shifted to
      // 270.
      if((degrees = degrees % 360) < 0) {
         degrees = 360 + degrees;
      }

      // Degrees 338 to 359 and 0 to 22 fall to the else branch and give 2. For example, 90 gives
      // 4, 270 gives 0 and 300 gives 1.
      if(degrees < 338 && degrees > 22) {
         if(degrees > 22 && degrees < 68) {
            return 3;
         } else if(degrees >= 68 && degrees <= 112) {
            return 4;
         } else if(degrees > 112 && degrees < 168) {
            return 5;
         } else if(degrees >= 168 && degrees <= 202) {
            return 6;
         } else if(degrees > 202 && degrees < 248) {
            return 7;
         } else {
            return degrees >= 248 && degrees <= 292?0:1;
         }
      } else {
         return 2;
      }
   }

   public void move() {
      if(this.behavior != null) {
         // The behavior runs first, so any velocity it sets is used in this same tick.
         this.behavior.apply();
      }

      // The step is the velocity scaled by SaveData.startingLevel through a fixed-point multiply.
      this.posX = FixedMath.add(this.posX, FixedMath.multiply(this.velocityX, SaveData.startingLevel));
      this.posY = FixedMath.add(this.posY, FixedMath.multiply(this.velocityY, SaveData.startingLevel));
      // Children update after the owner has moved, so they follow its new position.
      if(this.children != null) {
         for(int i = 0; i < this.children.length; ++i) {
            this.children[i].update();
         }
      }

   }
}
