/*
 * Effect that ties the actor in its inherited second field to an anchor on the owner. The anchor
 * is the centre of the slot-th part of the given type in the owner's current frame, offset by the
 * owner's position. Until it arrives, the actor moves toward the anchor at 10 units per tick, with
 * any overshoot clamped per axis. After arriving it is snapped onto the anchor each tick with zero
 * velocity. When the owner is dying or done, it kills the attached actor if that actor is still
 * live.
 */
package unnamed;

public final class SteeringBehavior2 extends Effect {
   private Actor owner;
   public int type;
   public int slot;
   /**
    * Latches true on arrival and stays true until reset().
    */
   private boolean reached = false;
   /**
    * Set to 10 on the first approach and kept after that.
    */
   private int speed = 0;

   public SteeringBehavior2(Actor owner, int type, int slot) {
      this.owner = owner;
      this.type = type;
      this.slot = slot;
   }

   /**
    * Gives a new anchor and restarts the approach; speed keeps its value.
    */
   public final void reset(int type, int slot) {
      this.type = type;
      this.slot = slot;
      this.reached = false;
   }

   // Moves the attached actor to an anchor point of the owner's current frame and keeps it there.
   public final void apply() {
      if(this.owner.state != 3 && this.owner.state != 2) {
         // The owner's frame must have at least slot + 1 parts of this type, since findPoints
         // returns exactly that many.
         FrameData point = Actor.findPoints(this.owner.getCurrentFrame(), this.type)[this.slot];
         int pointX = point.x;
         int pointY = point.y;
         int ownerX = this.owner.posX;
         int ownerY = this.owner.posY;
         if(this.reached) {
            this.second.setVelocity(FixedMath.toInt(0), FixedMath.toInt(0));
            // Snapping every tick lets the attached actor follow the owner as it moves.
            this.second.setPosition(FixedMath.add(ownerX, FixedMath.fromInt(pointX)), FixedMath.add(ownerY, FixedMath.fromInt(pointY)));
         } else {
            if(this.speed == 0) {
               this.speed = FixedMath.fromInt(10);
            }

            int currentX = this.second.posX;
            int currentY = this.second.posY;
            // Arrival is checked in whole pixels, so a fractional gap counts as arrived.
            if(FixedMath.toInt(currentX) == FixedMath.toInt(FixedMath.add(ownerX, FixedMath.fromInt(pointX))) && FixedMath.toInt(currentY) == FixedMath.toInt(FixedMath.add(ownerY, FixedMath.fromInt(pointY)))) {
               this.reached = true;
               this.second.setVelocity(FixedMath.toInt(0), FixedMath.toInt(0));
            } else {
               // The y difference comes first, the same argument order as in Actor.setVelocity.
               int heading = Angles.angleBetween(FixedMath.subtract(FixedMath.add(ownerY, FixedMath.fromInt(pointY)), currentY), FixedMath.subtract(FixedMath.add(ownerX, FixedMath.fromInt(pointX)), currentX));
               this.second.setVelocity(Angles.offsetX(this.speed, heading), Angles.offsetY(this.speed, heading));
               // Clamps an x overshoot. For example, at x 100 with the anchor at 103 and velocity
               // +7, the next x of 107 passes the anchor, so x is set to 103 and vx to 0.
               if(FixedMath.toInt(FixedMath.add(this.second.posX, this.second.velocityX)) < FixedMath.toInt(FixedMath.add(ownerX, FixedMath.fromInt(pointX))) && FixedMath.toInt(this.second.velocityX) < 0 || FixedMath.toInt(FixedMath.add(this.second.posX, this.second.velocityX)) > FixedMath.toInt(FixedMath.add(ownerX, FixedMath.fromInt(pointX))) && FixedMath.toInt(this.second.velocityX) > 0) {
                  this.second.setVelocity(FixedMath.fromInt(0), this.second.velocityY);
                  this.second.setPosition(FixedMath.add(ownerX, FixedMath.fromInt(pointX)), this.second.posY);
               }

               // The same clamp applies to y.
               if(FixedMath.toInt(FixedMath.add(this.second.posY, this.second.velocityY)) < FixedMath.toInt(FixedMath.add(ownerY, FixedMath.fromInt(pointY))) && FixedMath.toInt(this.second.velocityY) < 0 || FixedMath.toInt(FixedMath.add(this.second.posY, this.second.velocityY)) > FixedMath.toInt(FixedMath.add(ownerY, FixedMath.fromInt(pointY))) && FixedMath.toInt(this.second.velocityY) > 0) {
                  this.second.setVelocity(this.second.velocityX, FixedMath.fromInt(0));
                  this.second.setPosition(this.second.posX, FixedMath.add(ownerY, FixedMath.fromInt(pointY)));
               }

            }
         }
      } else {
         // Only a live actor is killed, so die() is not repeated during its death animation.
         if(this.second.state == 1) {
            this.second.die();
         }

      }
   }

   public final Effect copyWith(Actor target) {
      // The copy keeps the owner and anchor but starts with its own reached and speed state for
      // the new target.
      SteeringBehavior2 copy = new SteeringBehavior2(this.owner, this.type, this.slot);
      copy.second = target;
      return copy;
   }
}
