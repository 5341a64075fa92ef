/*
 * Animates a two-facing actor with five lean directions, an idle intro, a turn animation and a
 * one-shot death sequence, and drives its attacks. The state field picks the frame set: 5 idles
 * until frameIndex passes speedLimit and then start() enters 1, where the actor moves and eases
 * its lean toward the sign of velocityX; 4 plays turnFrames to change facing; 2 plays walkFrames
 * once, after which 3 releases every frame array. loadFrames() must run before start() or draw(),
 * because every frame lookup indexes the arrays it fills. The onIdle, onWalk and onHit hooks spend
 * level and launch a copied bullet, a steered escort, or a turn to facing 0 that fires spark
 * volleys until shotLimit ticks pass.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class CharacterSprite extends ControlledActor
{
  /**
   * Indexed [facing][direction] with one of the DIR_ constants as direction; each entry is a
   * sequence of frame ids, and loadFrames fills all ten slots.
   */
  private short[/*facing*/][/*direction*/][] leanFrames = new short[2][5][];
  /**
   * frameIndex must stay inside the sequence for the current facing and direction, which is why
   * every change of direction below also resets frameIndex.
   */
  private int direction;
  
  private short[] turnFrames, idleFrames, walkFrames;
  
  /**
   * nextFacing holds the facing a turn in state 4 is heading for; facing itself changes only when
   * that turn animation ends.
   */
  private int facing, nextFacing, frameIndex;
  
  public CharacterSprite()
  {
    typeId = 9;
  }
  
  /**
   * The fixed-point position is converted to whole pixels and shifted by the camera offset; state
   * 3 and unknown states draw nothing. Idle frames wrap with a modulo because in state 5
   * frameIndex counts up to speedLimit rather than to the idle sequence length.
   */
  public final void draw(Graphics g, int dx, int dy)
  {
    switch (state)
    {
    case 1:
      GfxUtil.draw(g, leanFrames[facing][direction][frameIndex], dx + FixedMath.toInt(posX), dy + FixedMath.toInt(posY));
      break;
    case 3:
      break;
    case 5:
      GfxUtil.draw(g, idleFrames[frameIndex % idleFrames.length],
          dx + FixedMath.toInt(posX), dy + FixedMath.toInt(posY));
      break;
    case 4:
      GfxUtil.draw(g, turnFrames[frameIndex], 
          dx + FixedMath.toInt(posX), dy + FixedMath.toInt(posY));
      break;
    case 2:
      GfxUtil.draw(g, walkFrames[frameIndex],
          dx + FixedMath.toInt(posX), dy + FixedMath.toInt(posY));
      break;
    }
  }
  
  /**
   * frameIndex doubles as the idle timer that update compares with speedLimit.
   */
  public final void onReady()
  {
    state = 5;
    frameIndex = 0;
  }
  
  /**
   * DOWNBACK and DOWNFRONT are transitional leans between UP and the full UPBACK or UPFRONT lean;
   * update plays them forward when leaning in and backward when straightening up.
   */
  private static final int DIR_UPBACK = 0;
  private static final int DIR_UP = 1;
  private static final int DIR_UPFRONT = 2;
  private static final int DIR_DOWNBACK = 3;
  private static final int DIR_DOWNFRONT = 4;
  
  /**
   * The parameter shadows the field, so this.facing is the current facing. Only the pairs 1 to 0
   * and 0 to 1 start state 4: from 1 turnFrames play from the first frame up, from 0 from the last
   * frame down. Asking for the current facing does nothing, and direction is reset to UP so the
   * lean after the turn starts upright.
   */
  private void setFrame(int facing)
  {
    nextFacing = facing;
    if (nextFacing != this.facing)
    {
      direction = DIR_UP;
      if (nextFacing == 0 && this.facing == 1)
      { // turn into right
        frameIndex = 0;
        state = 4;
      }
      else 
      if (nextFacing == 1 && this.facing == 0)
      {
        frameIndex = turnFrames.length - 1;
        state = 4;
      }
    }
  }
  
  /**
   * fireCounter counts ticks toward fireInterval between spark volleys, and only while facing is
   * 0.
   */
  private int fireInterval = 20, fireCounter;
  /**
   * Each row is one group of sparks and each value goes to ArcEffect.setup as its third argument,
   * so two rows of two values give four sparks per volley.
   */
  private int[][] shotOffsets = { {40, 50}, {40, 50} };
  public Sprite bulletFactory;
  public SpriteAnimation2 target;
  private Vector bullets = new Vector();
  private int shotPower;
  
  /**
   * maxCount becomes shotLimit, the number of ticks facing 0 lasts before the sprite turns back;
   * power is handed to every spark.
   */
  public final void setShotParams(int maxCount, int power)
  {
    shotLimit = maxCount;
    this.shotPower = power;
  }
  
  public final void start()
  {
    state = 1;
    facing = 1;
    nextFacing = facing;
    frameIndex = 0;
    // The starting lean comes from the integer value of velocityX: zero gives UP, negative gives
    // UPBACK, positive gives UPFRONT.
    if (FixedMath.toInt(velocityX) == 0)
      direction = DIR_UP;
    else
    if (FixedMath.toInt(velocityX) < 0)
      direction = DIR_UPBACK;
    else
      direction = DIR_UPFRONT;
    // Half extents are measured from the first frame of the lean chosen above, so they must be
    // taken after direction is set.
    halfWidth = GfxUtil.getWidth(getCurrentFrame()) / 2;
    halfHeight = GfxUtil.getHeight(getCurrentFrame()) / 2;
  }
  
  /**
   * Restarts frameIndex so update plays walkFrames once from the first frame before moving to
   * state 3.
   */
  public final void die()
  {
    state = 2;
    frameIndex = 0;
  }
    
  public final void update()
  {
    switch (state)
    {
    case 1:
      move();
      
      // With no horizontal speed a full lean unwinds: UPBACK jumps to the last DOWNBACK frame and
      // counts down to 0, then becomes UP; the front side mirrors this, and UP simply loops its
      // own frames.
      if (FixedMath.toInt(velocityX) == 0)
      {
        if (direction == DIR_UPBACK)
        {
          direction = DIR_DOWNBACK;
          frameIndex = leanFrames[facing][DIR_DOWNBACK].length - 1;
        }
        else
        if (direction == DIR_DOWNBACK)
        {
          if (frameIndex > 0)
            --frameIndex;
          else
          {
            direction= DIR_UP;
            frameIndex = 0;
          }
        }
        else
        if (direction == DIR_UPFRONT)
        {
          direction = DIR_DOWNFRONT;
          frameIndex = leanFrames[facing][DIR_DOWNFRONT].length - 1;
        }
        else
        if (direction == DIR_DOWNFRONT)
        {
          if (frameIndex > 0)
            --frameIndex;
          else
          {
            direction= DIR_UP;
            frameIndex = 0;
          }
        }
        else
          frameIndex = ++frameIndex % leanFrames[facing][direction].length;
      }
      else
      if (FixedMath.toInt(velocityX) < 0)
      {
        // Moving left walks the lean toward UPBACK; from UPFRONT it plays DOWNFRONT from its last
        // frame down to 0, then DOWNBACK from 0 up to its last frame, then loops UPBACK.
        if (direction == DIR_UPFRONT)
        {
          direction = DIR_DOWNFRONT;
          frameIndex = leanFrames[facing][DIR_DOWNFRONT].length - 1;
        }
        else
        if (direction == DIR_DOWNFRONT)
        {
          if (frameIndex > 0)
            --frameIndex;
          else
          {
            direction = DIR_DOWNBACK;
            frameIndex = 0;
          }
        }
        else 
        if (direction == DIR_UP)
        { // turn into back
          direction = DIR_DOWNBACK;
          frameIndex = 0;
        }
        else
        if (direction == DIR_DOWNBACK)
        {
          if (frameIndex < leanFrames[facing][DIR_DOWNBACK].length - 1)
            ++frameIndex;
          else
          {
            direction = DIR_UPBACK;
            frameIndex = 0;
          }
        }
        else
          frameIndex = ++frameIndex % leanFrames[facing][DIR_UPBACK].length;
      }
      else // velocityX > 0
      {
        // Moving right mirrors the left case: a back lean unwinds through DOWNBACK, then DOWNFRONT
        // plays forward into a looping UPFRONT.
        if (direction == DIR_UPBACK)
        {
          direction = DIR_DOWNBACK;
          frameIndex = leanFrames[facing][DIR_DOWNBACK].length - 1;
        }
        else
        if (direction == DIR_DOWNBACK)
        {
          if (frameIndex > 0)
            --frameIndex;
          else
          {
            direction = DIR_DOWNFRONT;
            frameIndex = 0;
          }
        }
        else
        if (direction == DIR_UP)
        {
          direction = DIR_DOWNFRONT;
          frameIndex = 0;
        }
        else
        if (direction == DIR_DOWNFRONT)
        {
          if (frameIndex < leanFrames[facing][DIR_DOWNFRONT].length - 1)
            ++frameIndex;
          else
          {
            direction = DIR_UPFRONT;
            frameIndex = 0;
          }
        }
        else
          frameIndex = ++frameIndex % leanFrames[facing][DIR_UPFRONT].length;
      }
      
      // shooting logic
      if (facing == 0)
      {
        // With fireInterval 20 the counter climbs on ticks 1 to 20 and the 21st tick fires a
        // volley and resets it, so volleys come every 21 ticks.
        if (fireCounter < fireInterval)
          ++fireCounter;
        else
        {
          boolean shot = false;
          for (int i=0; i<shotOffsets.length; i++)
          {
            // shot is true only for the sparks of the first row and is passed to setup as its
            // fifth argument.
            shot = i == 0;
            for (int j=0; j<shotOffsets[i].length; j++)
            {
              ArcEffect e = StageManager.getInstance().obtainSpark(true);
              e.setup(posX, posY, shotOffsets[i][j], shotPower, shot, true);
              e.start();
            }
          }
          fireCounter = 0;
        }
        // Once shotCounter reaches shotLimit, setFrame(1) starts the turn back to facing 1; onHit
        // sets the counter to 0 again.
        if (shotCounter < shotLimit)
          ++shotCounter;
        else
          setFrame(1);
      }
      break;
    // The idle phase still moves the actor; after speedLimit plus one ticks start() switches to
    // state 1.
    case 5:
      move();
      if (frameIndex < speedLimit)
        ++frameIndex;
      else
        start();
      break;
    // After the last death frame the state becomes 3 and all frame arrays are dropped, so draw and
    // getCurrentFrame no longer read them.
    case 2:
      if (frameIndex < walkFrames.length - 1)
        ++frameIndex;
      else
      {
        state = 3;
        releaseFrames();
      }
      break;
    // Turning to facing 0 plays turnFrames forward, turning to 1 plays them backward; at the far
    // end facing is committed, state 1 resumes at frame 0 of the UP lean set by setFrame, and the
    // half extents are remeasured from the new facing's frame.
    case 4:
      if (nextFacing == 0 && facing == 1)
      {
        if (frameIndex < turnFrames.length - 1)
          ++frameIndex;
        else
        {
          
          facing = nextFacing;
          frameIndex = 0;
          state = 1;
          halfWidth = GfxUtil.getWidth(getCurrentFrame()) / 2;
          halfHeight = GfxUtil.getHeight(getCurrentFrame()) / 2;
        }
      }
      else
      if (nextFacing == 1 && facing == 0)
      {
        if (frameIndex > 0)
          --frameIndex;
        else
        {
          facing = nextFacing;
          frameIndex = 0;
          state = 1;
          halfWidth = GfxUtil.getWidth(getCurrentFrame()) / 2;
          halfHeight = GfxUtil.getHeight(getCurrentFrame()) / 2;
        }
      }
      break;
    case 3:
      break;
    }
  }
  
  /**
   * Called back by each child emitter when a shot is due; the parent is first replaced by
   * StageManager's on-screen target, so bullets fired by the children take that target as their
   * parent.
   */
  public final void attack()
  {
    if (children != null)
    {
      setParent(StageManager.getInstance().findOnScreenTarget());
      for (int i=0; i<children.length; i++)
      {
        children[i].fire();
      }
    }
  }
  
  /**
   * Fills both facings' five lean sequences plus the turn, idle and death sequences, then rewinds
   * frameIndex.
   */
  public final void loadFrames() 
  {
    leanFrames[1][DIR_UP] = GfxUtil.loadFrames(82);
    leanFrames[1][DIR_DOWNBACK] = GfxUtil.loadFrames(84);
    
    leanFrames[1][DIR_UPBACK] = GfxUtil.loadFrames(85);
    leanFrames[1][DIR_DOWNFRONT] = GfxUtil.loadFrames(86);

    leanFrames[1][DIR_UPFRONT] = GfxUtil.loadFrames(87);
    
    leanFrames[0][DIR_UP] = GfxUtil.loadFrames(94);
    leanFrames[0][DIR_DOWNBACK] = GfxUtil.loadFrames(88);
    
    leanFrames[0][DIR_UPBACK] = GfxUtil.loadFrames(89);
    leanFrames[0][DIR_DOWNFRONT] = GfxUtil.loadFrames(90);
    leanFrames[0][DIR_UPFRONT] = GfxUtil.loadFrames(91);
    
    turnFrames = GfxUtil.loadFrames(83);
    
    idleFrames = GfxUtil.loadFrames(81);
    
    walkFrames = GfxUtil.loadFrames(190);
    
    frameIndex = 0;
  }
  
  /**
   * Reached only when the death sequence finishes.
   */
  private void releaseFrames()
  {
    leanFrames = null;
    walkFrames = null;
    turnFrames = null;
    idleFrames = null;
  }
  
  /**
   * Only moving (state 1) and idling (state 5) expose collision points; turning and dying return
   * null, so child emitters fire nothing then.
   */
  public final FrameData[] getCollisionPoints(int type)
  {
    if (state == 1)
      return findPoints(leanFrames[facing][direction][frameIndex], type);
    else if (state == 5)
      return findPoints(idleFrames[frameIndex % idleFrames.length], type);
    
    return null;
  }
  
  /**
   * Returns -1 for state 3 and for any state not listed.
   */
  public final short getCurrentFrame()
  {
    if (state == 1)
      return leanFrames[facing][direction][frameIndex];
    else if (state == 5)
      return  idleFrames[frameIndex % idleFrames.length];
    else if (state == 2)
      return walkFrames[frameIndex];
    else if (state == 4)
      return turnFrames[frameIndex];
    
    return -1;
  }
  
  /**
   * If the sprite is still idling it is first moved to state 1 so the attack below still runs. It
   * costs 1 level, copies target into a pooled bullet placed at this sprite with target's
   * velocity, then clears the enemy bullets.
   */
  public final void onIdle()
  {
    if (state == 5)
      start();
    if (state == 1)
    {
      --level;
      SpriteAnimation2 bullet = StageManager.getInstance().obtainBullet(true);
      target.copyTo(bullet);
      bullet.setPosition(posX, posY);
      bullet.setVelocity(target.velocityX, target.velocityY);
      bullet.start();
      StageManager.getInstance().killAllBullets();
    }
  }
  
  /**
   * Costs 2 level and keeps an escort of steered bullets whose behaviour slots alternate sides,
   * even slots counted as right and odd as left.
   */
  public final void onWalk()
  {
    if (state == 5)
      start();
    if (state == 1)
    {
      level -= 2;
      int rightCount = 0;
      int leftCount = 0;
      // sync our shield list with StageManager's
      for (int i=0; i<bullets.size(); i++)
      {
        Sprite bullet = (Sprite) bullets.elementAt(i);
        // Bullets no longer in state 1 are removed; --i makes the loop re-read the index that now
        // holds the next element.
        if (bullet.state != 1)
        {
          bullets.removeElement(bullet);
          --i;
        }
        else
        {
          SteeringBehavior2 b = (SteeringBehavior2) bullet.behavior;
          if (b.slot % 2 == 0) ++rightCount;
          else ++leftCount;
        }
      }
      // Target escort size: equal sides get one more pair, so 1 and 1 give 4 and an empty list
      // gives 2; unequal sides take twice the larger count, so 2 and 1 give 4.
      int bulletCount;
      if (leftCount == rightCount)
        bulletCount = (leftCount + 1) * 2;
      else
        bulletCount = Math.max(leftCount, rightCount) * 2;
      // The escort grows to that size while the frame has escort points (type 20) for it.
      if (bullets.size() < bulletCount && bulletCount <= Actor.findPoints(getCurrentFrame(), 20).length)
      {
        for (int j=0; j<bulletCount; j++)
        {
          Sprite b;
          SteeringBehavior2 behavior;
          // A new escort bullet starts with velocity (-10, 10) on even slots and (10, 10) on odd
          // slots, converted by FixedMath.fromInt, gets a steering behaviour built with 20 and
          // slot j, is added to StageManager and inserted at index j.
          if (j >= bullets.size()) // too few, 
          { // add new bullet
            b = (Sprite) bulletFactory.copy();
            b.setParent(this);
            if (j % 2 == 0)
            {
              b.setVelocity(FixedMath.fromInt(-10), FixedMath.fromInt(10));
            }
            else
            {
              b.setVelocity(FixedMath.fromInt(10), FixedMath.fromInt(10));
            }
            b.setPosition(posX, posY);
            b.start();
            b.loadFrames();
            behavior = new SteeringBehavior2(this, 20, j);
            behavior.second = b;
            b.behavior = behavior;
            StageManager.getInstance().addEnemy(b, true);
            bullets.insertElementAt(b, j);
          }
          else
          { // obtain from list
            b = (Sprite) bullets.elementAt(j);
            behavior = (SteeringBehavior2) b.behavior;
            // A bullet already in slot j is kept; one on the same side is moved to slot j; one on
            // the opposite side stays and a new bullet is inserted before it at j.
            if (behavior.slot == j)
              continue;
            if (behavior.slot % 2 == j % 2)
            { // same direction
              behavior.reset(behavior.type, j);
            }
            else
            { // opposite direction
              b = (Sprite) bulletFactory.copy();
              b.setParent(this);
              if (j % 2 == 0)
              {
                b.setVelocity(FixedMath.fromInt(-10), FixedMath.fromInt(10));
              }
              else
              {
                b.setVelocity(FixedMath.fromInt(10), FixedMath.fromInt(10));
              }
              b.setPosition(posX, posY);
              b.start();
              b.loadFrames();
              behavior = new SteeringBehavior2(this, 20, j);
              behavior.second = b;
              b.behavior = behavior;
              StageManager.getInstance().addEnemy(b, true);
              bullets.insertElementAt(b, j);
            }
          }
        }
      }
    }
  }
  
  /**
   * shotLimit is the number of ticks facing 0 lasts and shotCounter counts them.
   */
  private int shotLimit,  shotCounter;
  
  /**
   * Costs 3 level, restarts shotCounter and turns toward facing 0, where spark volleys begin once
   * the turn completes.
   */
  public final void onHit()
  {
    if (state == 5)
      start();
    if (state == 1) 
    {
      level -= 3;
      shotCounter = 0;
      setFrame(0);
    }
  }

  /**
   * The emitter grid is copied child by child and each copy's owner is pointed at the new sprite,
   * because ChildSprite.copy leaves owner unset. target and bulletFactory are shared, not copied,
   * and the copy has no frames until its own loadFrames runs.
   */
  public final Actor copy()
  {
    CharacterSprite c = new CharacterSprite();
    ChildSprite[][] children = new ChildSprite[frames.length][];
    for (int i=0; i<children.length; i++)
    {
      children[i] = new ChildSprite[frames[i].length];
      for (int j=0; j<children[i].length; j++)
      {
        children[i][j] = frames[i][j].copy();
        children[i][j].owner = c;
      }
    }
    c.setFrames(children);
    if (behavior != null)
      c.behavior = behavior.copyWith(c);
    c.target = target;
    c.bulletFactory = bulletFactory;
    c.setShotParams(shotLimit, shotPower);
    return c;
  }
}
