/*
 * Eight-direction sprite: while alive (state 1) it moves and shows the frame set chosen by the
 * inherited angle, and on die() it plays a death sequence once, then enters state 3 and drops its
 * frames. Pixel positions come from FixedMath.toInt, and loadFrames must run first since every
 * frame lookup indexes its arrays.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpinnerSprite extends Sprite
{
  /**
   * Indexed by angle, so angle must stay in 0 to 7.
   */
  private short[][] directionFrames = new short[8][];
  private short[] deathFrames;
  private int frameIndex;
  
  public SpinnerSprite()
  {
    typeId = 2;
  }
  
  public final void draw(Graphics g, int dx, int dy)
  {
    switch (state)
    {
    case 1:
      // frameIndex is never advanced in state 1, so a living sprite always shows the first frame
      // of its direction.
      GfxUtil.draw(g, directionFrames[angle][frameIndex],
          dx + FixedMath.toInt(posX), dy + FixedMath.toInt(posY));
      break;
    case 2:
      GfxUtil.draw(g, deathFrames[frameIndex], dx + FixedMath.toInt(posX), dy + FixedMath.toInt(posY));
      break;
    case 3:
      break;
    }
  }
  
  public final void start()
  {
    state = 1;
    frameIndex = 0;
  }
  
  public final void die()
  {
    state = 2;
    frameIndex = 0;
  }
  
  /**
   * In state 2 the frame advances once per tick until the last death frame, then the state becomes
   * 3; every other state, 3 included, calls move().
   */
  public final void update()
  {
    if (state == 2)
    {
      if (frameIndex < deathFrames.length - 1)
        ++frameIndex;
      else
      {
        state = 3;
        releaseFrames();
      }
    }
    else
      move();
  }
  
  /**
   * Called back by child emitters when a shot is due; every child is asked to fire.
   */
  public final void attack()
  {
    if (children != null)
    {
      for (int i=0; i<children.length; i++)
      {
        children[i].fire();
      }
    }
  }
  
  public final void loadFrames()
  {
    directionFrames[0] = GfxUtil.loadFrames(32);
    directionFrames[1] = GfxUtil.loadFrames(33);
    directionFrames[2] = GfxUtil.loadFrames(34);
    directionFrames[3] = GfxUtil.loadFrames(35);
    directionFrames[4] = GfxUtil.loadFrames(36);
    directionFrames[5] = GfxUtil.loadFrames(37);
    directionFrames[6] = GfxUtil.loadFrames(38);
    directionFrames[7] = GfxUtil.loadFrames(39);
    
    deathFrames = GfxUtil.loadFrames(190);
    frameIndex = 0;
  }
  
  private void releaseFrames()
  {
    directionFrames = null;
    deathFrames = null;
  }
  
  public final FrameData[] getCollisionPoints(int type)
  {
    if (state == 1)
      return findPoints(directionFrames[angle][frameIndex], type);
    return null;
  }
  
  /**
   * Any state other than 1 returns the death frame at frameIndex.
   */
  public final short getCurrentFrame()
  {
    if (state == 1)
      return directionFrames[angle][frameIndex];
    return deathFrames[frameIndex];
  }
}
