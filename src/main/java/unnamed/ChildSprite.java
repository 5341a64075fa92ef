/*
 * Bullet emitter attached to an owner actor and driven once per tick by update(). In time mode it
 * always advances the wait and burst timers; in shape mode only while the owner sits within 3
 * pixels of one of the given points. When a burst shot is due it sets firing and calls
 * owner.attack(), whose implementations call back fire(), which spawns bullets at the owner's
 * collision points of shotType if the owner is on screen. configure or configureFixed decides
 * whether bullets get a relative or an aimed direction.
 */
package unnamed;

public final class ChildSprite
{
  /** defines how frequently bullet is emitted */
  private int delay, timer = 0;
  /** 1 while pausing behavior is active */
  private int paused = 0;
  /** Defines shape part from which bullet is emitted */
  private int shotType;
  /** indicates whether this emitter is firing now */
  private boolean firing = false, persistent = false;
  /** Speed of the bullets */
  private int speed;
  /** time between bullets in burst */
  private int burstDelay, burstCount, burstLimit;
  /** counters used for pausing behavior */
  private int burstTimer, burstIndex, pauseTimer;
  /** define exact or relative path for bullet */
  private int startAngle, angleStep, exact;
  
  /**
   * The mode is set by whichever of setDelay and setPoints ran last.
   */
  private static final int MODE_TIME = 0, MODE_SHAPE = 1;
  
  private int mode;
  
  /** we fire bullets relative to *current* part position of our owner */
  public Actor owner;
  
  /** each bullet will be a clone of template */
  public Actor bulletTemplate;
  
  public final void setDelay(int ticks)
  {
    delay = ticks;
    mode = MODE_TIME;
  }
  
  private FrameData[] points;
  
  /**
   * Point coordinates are compared directly with owner.posX and owner.posY, so they must be in the
   * same fixed-point units.
   */
  public final void setPoints(int delay, FrameData[] points)
  {
    this.delay = delay;
    this.points = points;
    mode = MODE_SHAPE;
  }
  
  /**
   * Configuration for bullets, that should follow their parent (all bullets will have same angle of attack)
   * @param shapePart index of parent shape part from which bullet will be emitted
   */
  public final void configure(int shapePart, int speed, int startAngle, int angleStep, int burstCount, int burstDelay, int burstLimit)
  {
    shotType = shapePart;
    this.startAngle = startAngle;
    this.angleStep = angleStep;
    this.burstCount = burstCount;
    this.speed = speed;
    this.burstDelay = burstDelay;
    this.burstLimit = burstLimit;
    exact = 0;
  }
  
  /**
   * Configuration for bullets, that does not follow parent (all bullets will have same angle of attack and will travel same direction but have different origins)
   */
  public final void configureFixed(int shapePart, int speed, int burstDelay, int burstLimit)
  {
    shotType = shapePart;
    this.speed = speed;
    this.burstDelay = burstDelay;
    this.burstLimit = burstLimit;
    burstCount = 1;
    exact = 1;
  }
  
  /**
   * persistent is passed to StageManager when bullets are obtained or added.
   */
  public final void arm()
  {
    persistent = true;
  }
  
  /**
   * Does nothing unless tick set firing, and clears firing afterwards even if the owner was off
   * screen, so one request yields at most one volley.
   */
  public final void fire()
  {
    if (firing)
    {
      int x, y;
      // ActorSprite and Enemy positions are in world coordinates, so the camera is subtracted
      // (cameraX converted to fixed point, scrollOffset used as is); other owners are used
      // unchanged.
      if (owner instanceof ActorSprite || owner instanceof Enemy)
      {
        x = FixedMath.subtract(owner.posX, FixedMath.fromInt(LevelScreen.cameraX));
        y = FixedMath.subtract(owner.posY, LevelScreen.scrollOffset);
      }
      else
      {
        x = owner.posX;
        y = owner.posY;
      }
      // The owner's rounded position must lie strictly inside the screen, otherwise nothing is
      // emitted.
      if (FixedMath.toInt(x) > 0 && FixedMath.toInt(x) < Screen.width 
          && FixedMath.toInt(y) > 0 && FixedMath.toInt(y) < Screen.height)
      {
        FrameData[] points = owner.getCollisionPoints(shotType);
        if (points != null)
        for (int i=0; i<points.length; i++)
        {
          int x1 = FixedMath.add(x, FixedMath.fromInt(points[i].x));
          int y1 = FixedMath.add(y, FixedMath.fromInt(points[i].y));
          // Emission points more than 10 pixels outside the screen are skipped.
          if (FixedMath.toInt(x1) < -10 || FixedMath.toInt(x1) > Screen.width + 10 || 
              FixedMath.toInt(y1) < -10 || FixedMath.toInt(y1) > Screen.height + 10)
            continue;
          for (int j=0; j<burstCount; j++)
          {
            if (bulletTemplate instanceof SpriteAnimation2)
            {
              SpriteAnimation2 bullet = StageManager.getInstance().obtainBullet(persistent);
              ((SpriteAnimation2) bulletTemplate).copyTo(bullet);
              bullet.setParent(owner.parent);
              if (exact == 1)
              {
                int ox2, oy2;
                if (owner.parent instanceof ActorSprite || owner.parent instanceof Enemy)
                { // camera
                  ox2 = FixedMath.subtract(owner.parent.posX, FixedMath.fromInt(LevelScreen.cameraX));
                  oy2 = FixedMath.subtract(owner.parent.posY, LevelScreen.scrollOffset);
                }
                else
                {
                  ox2 = owner.parent.posX;
                  oy2 = owner.parent.posY;
                }
                // angleBetween receives the y difference first, then x, from the emission origin
                // to the parent's screen position.
                int angle1 = Angles.angleBetween(FixedMath.subtract(oy2, y), FixedMath.subtract(ox2, x));
                bullet.setPositionAndVelocity(x1, y1, speed, angle1);
              }
              else
                bullet.setPositionAndVelocity(x1, y1, speed, startAngle + angleStep * j);
              bullet.setParent(owner.parent);
              bullet.start();
            }
            else if (bulletTemplate instanceof Worm)
            {
              // A Worm is duplicated rather than pooled, targets the owner, takes its range
              // from the emission point and is added straight to the stage.
              Worm m = ((Worm) ((Worm) bulletTemplate).copy());
              m.target = owner;
              m.setRange(points[i].x, points[i].y);
              m.start();
              StageManager.getInstance().addPlayerShot(m, persistent);
            }
            else
              System.out.println("unknow ballet type " + bulletTemplate);
          }
        }
      }
      firing = false;
    }
  }
  
  /**
   * Example with delay 3, burstDelay 2, burstLimit 2: ticks 1 to 3 raise timer to 3 and arm the
   * burst with burstTimer 2, so tick 4 fires at once, ticks 5 and 6 count, tick 7 fires again,
   * tick 8 resets timer and the wait restarts. With delay 0 the arming branch never runs again, so
   * after burstLimit shots no further burst starts. Returns true only on firing ticks.
   */
  private boolean tick()
  {
    if (timer < delay)
    {  // wait
      ++timer;
      if (timer == delay)
      { // start a burst
        burstIndex = 0;
        burstTimer = burstDelay;
      }
    }
    else
    { // bursting
      if (burstIndex < burstLimit)
      { // bursting
        if (burstTimer < burstDelay)
        { // counting delay between bursts
          ++burstTimer;
        }
        else
        { // time to fire
          firing = true;
          owner.attack();
          burstTimer = 0;
          ++burstIndex;
          return true;
        }
      }
      else
      { // end of burst, pause
        timer = 0;
      }
    }
    return false;
  }
  
  public final boolean update()
  {
    if (paused == 0)
    {
      if (mode == MODE_SHAPE)
      {
        // The first point within 3 pixels on both axes advances the timers; when no point matches
        // they stay frozen.
        for (int i=0; i<points.length; i++)
        {
          int x = points[i].x;
          int y = points[i].y;
          if (Math.abs(FixedMath.toInt(FixedMath.subtract(owner.posX, x))) < 3 && 
              Math.abs(FixedMath.toInt(FixedMath.subtract(owner.posY, y))) < 3)
          {
            return tick();
          }
        }
        return false;
        
      }
      else
        return tick();
    }
    else
    {
      // While paused the current burst still completes, but once burstLimit is reached only
      // pauseTimer counts and burstIndex is never reset, so no new burst starts until resume.
      // Returns false on every paused tick.
      if (burstIndex < burstLimit)
      {
        if (burstTimer < burstDelay)
        { 
          burstTimer++;
        }
        else
        { 
          firing = true;
          owner.attack();
          burstTimer = 0;
          ++burstIndex;
        }
      }
      else
      {
        if (pauseTimer < delay)
          ++pauseTimer;
      }
    }
    return false;
  }
  
  /**
   * owner and persistent are not copied, so the caller must set owner and call arm again; the
   * points array is shared.
   */
  public final ChildSprite copy()
  {
    ChildSprite c = new ChildSprite();
    if (mode == MODE_TIME)
      c.setDelay(delay);
    else
      c.setPoints(delay, points);
    if (exact == 1)
      c.configureFixed(shotType, speed, burstDelay, burstLimit);
    else
      c.configure(shotType, speed, startAngle, angleStep, burstCount, burstDelay, burstLimit);
    c.bulletTemplate = bulletTemplate;
    return c;
  }
  
  public final void pause()
  {
    paused = 1;
  }
  
  public final void resume()
  {
    paused = 0;
  }
}
