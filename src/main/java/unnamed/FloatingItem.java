/*
 * Item whose kind picks both its frame set (0 to 3) and its motion. Kinds other than 1 wander:
 * update moves them by velocity scaled by SaveData.startingLevel, reverses an axis at screen edges
 * and at random intervals, and after lifetime ticks die() enters state 2, where draw blinks for
 * maxStateTime ticks before state 3. Kind 1 falls with growing speed until it leaves the bottom of
 * the screen.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Floating item that bounces around the screen and blinks before it vanishes.
 */
public final class FloatingItem extends Actor
{
  private short[][] itemFrames = new short[4][];
  private int frameIndex;
  public int kind;
  private int elapsed, lifetime = 200;
  private int turnCounter, turnInterval;
  private static Random rand = new Random();
  private int stateTimer, maxStateTime = 100;
  private String speedSpec = "0.3";
  
  public final void draw(Graphics g, int dx, int dy)
  {
    if (state == 1)
      GfxUtil.draw(g, itemFrames[kind][frameIndex], 
        dx + FixedMath.toInt(posX), dy + FixedMath.toInt(posY));
    else if (state == 2)
    { // flash item
      // Visible while stateTimer / 2 is even, so the item shows for two ticks and hides for two.
      if ((stateTimer / 2) % 2 == 0)
        GfxUtil.draw(g, itemFrames[kind][frameIndex], dx + FixedMath.toInt(posX), dy + FixedMath.toInt(posY));
    }
  }
  
  public final void start()
  {
    state = 1;
    loadFrames();
    frameIndex = 0;
    elapsed = 0;
    stateTimer = 0;
    if (kind != 1)
    {
      // The unsigned shift makes the random value non-negative, so % 7 gives 0 to 6 and the
      // interval is 60 to 180 ticks in steps of 20; a draw of 4 gives (4 + 3) * 20 = 140.
      turnInterval = (((rand.nextInt() >>> 1) % 7) + 3) * 20;
      if (kind == 0)
        lifetime = 200;
      else
        lifetime = 100;
    }
    else
      lifetime = 200;
  }
  
  public final void die()
  {
    state = 2;
    stateTimer = 0;
  }
  
  /**
   * Ends the item at once, skipping the blinking phase.
   */
  public final void finish()
  {
    state = 3;
  }
  
  public final void update()
  {
    posX = FixedMath.add(posX, FixedMath.multiply(velocityX, SaveData.startingLevel));
    posY = FixedMath.add(posY, FixedMath.multiply(velocityY, SaveData.startingLevel));
    if (kind != 1)
    {
      // A bounce also restarts turnCounter, so a random turn never follows right after hitting an
      // edge.
      if (FixedMath.toInt(posX) <= 0 || FixedMath.toInt(posX) >= Screen.width)
      {
        velocityX = FixedMath.multiply(FixedMath.fromInt(-1), velocityX);
        turnCounter = 0;
      }
      if (FixedMath.toInt(posY) <= 0 || FixedMath.toInt(posY) >= Screen.height)
      {
        velocityY = FixedMath.multiply(FixedMath.fromInt(-1), velocityY);
        turnCounter = 0;
      }
      if (turnCounter < turnInterval)
        ++turnCounter;
      else
      { // time to turn!
        // turnCounter is not reset here, so the next turn comes once the counter reaches the new
        // interval, or on the next tick if it is already there. One axis, chosen with even odds,
        // reverses.
        turnInterval = (((rand.nextInt() >>> 1) % 7) + 3) * 20; // set next turn time
        if (((rand.nextInt() >>> 1) % 2) == 0)
          velocityX = FixedMath.multiply(FixedMath.fromInt(-1), velocityX);
        else
          velocityY = FixedMath.multiply(FixedMath.fromInt(-1), velocityY);
      }
      if (state == 1)
      {
        if (elapsed < lifetime)
          ++elapsed;
        else
          die();
      }
      else if (state == 2)
      {
        if (stateTimer < maxStateTime)
          ++stateTimer;
        else
          state = 3;
      }
    }
    else
    { // just drops down
      // Kind 1 skips the lifetime countdown: it gains the parsed speedSpec in downward speed each
      // tick and ends once more than 20 pixels below the screen.
      velocityY = FixedMath.add(velocityY, FixedMath.parse(speedSpec));
      if (FixedMath.toInt(posY) > Screen.height + 20)
      state = 3;
    }
    // Frames loop in every state and for every kind.
    frameIndex = ++frameIndex % itemFrames[kind].length;
  }
  
  public final void attack()
  {
  }
  
  public final void loadFrames()
  {
    itemFrames[0] = GfxUtil.loadFrames(381);
    itemFrames[1] = GfxUtil.loadFrames(379);
    itemFrames[2] = GfxUtil.loadFrames(380);
    itemFrames[3] = GfxUtil.loadFrames(382);
  }
  
  public final FrameData[] getCollisionPoints(int type)
  {
    return null;
  }
  
  /**
   * Returns -1 outside the living and blinking states.
   */
  public final short getCurrentFrame()
  {
    if (state == 1 || state == 2)
      return itemFrames[kind][frameIndex];
    else
      return -1;
  }
}
