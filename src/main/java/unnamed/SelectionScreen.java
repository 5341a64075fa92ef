/*
 * Drives an actor with three modes (first index of cardFrames), each drawn through five animation
 * columns (subState) steered by the sign of velocityX. From mode 1, onIdle and onHit start a
 * transform into mode 2 or mode 0, which lasts a set number of updates before transforming back,
 * and onWalk runs a marker animation before launching the shared projectile. State 1 is active, 5
 * waits before starting, 4 plays a transform, 2 plays the ending animation and 3 is finished.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SelectionScreen extends ControlledActor {
  /**
   * Updates spent in mode 2 before finishMove returns to mode 1.
   */
  public int extraSteps;
  /**
   * subState columns: 1 at rest, 0 and 2 loop for negative and positive velocity, 3 and 4 are the
   * turns between 1 and those; nextMode is where a running transform leads.
   */
  private int nextMode, mode, subState;
  /**
   * Marker updates before the projectile launches; 2 by default, replaced by attach.
   */
  private int movementSpeed;
  /**
   * Updates spent in mode 0 before finishMove returns to mode 1.
   */
  public int bonusSteps;
  private int transformSet;
  /**
   * Past integer positions in mode 2; slot 0 takes the newest and draw ages the rest.
   */
  private FrameData[] epicCards;
  private short[] cursorFrame;
  private short[][][] cardFrames;
  private Worm projectile;
  private short[][] transformFrames;
  public static int maxSteps;
  private int markerTicks;
  private int pathCounter;
  private short[] idleFrames;
  private boolean inMotion;
  /**
   * Collision point chosen by onWalk; offsets the marker and sets the projectile range.
   */
  private FrameData selectedEpic;
  private int frameCounter;
  private short[] markerFrames;
  private int maxTrailLength;
  private short[] progressFrames;
  private int frame;

  public SelectionScreen() {
    this.cardFrames = new short[3][5][];
    this.transformFrames = new short[2][];
    this.maxTrailLength = 6;
    this.movementSpeed = 2;
    this.typeId = 1;
  }

  public final void attach(Worm shot, int d) {
    this.projectile = shot;
    this.movementSpeed = d;
  }

  public final void draw(Graphics g, int x, int y) {
    switch (this.state) {
      case 1:
        if (this.mode == 2) {
          // Slot 0 is skipped; it is drawn once the shift below moves it to slot 1, so at most
          // five positions show.
          for (int i = 1; i < this.epicCards.length; i++) {
            if (this.epicCards[i] != null) {
              GfxUtil.drawFrame(g, this.cursorFrame[0], this.epicCards[i].x + x, this.epicCards[i].y + y);
            }
          }
          // shift the trail one slot back
          for (int i = this.epicCards.length - 1; i > 0; i--) {
            // The oldest position falls off the end and slot 0 is left null for update to refill,
            // so the trail advances once per draw call.
            this.epicCards[i] = this.epicCards[i - 1];
            this.epicCards[i - 1] = null;
          }
        }
        GfxUtil.drawFrame(g, this.cardFrames[this.mode][this.subState][this.frame], x + FixedMath.toInt(this.posX), y + FixedMath.toInt(this.posY));
        if (this.inMotion) {
          GfxUtil.drawFrame(g, this.markerFrames[this.frameCounter], x + FixedMath.toInt(this.posX) + FixedMath.toInt(this.selectedEpic.x), y + FixedMath.toInt(this.posY) + FixedMath.toInt(this.selectedEpic.y));
        }
        break;
      case 5:
        GfxUtil.drawFrame(g, this.idleFrames[this.frame % this.idleFrames.length], x + FixedMath.toInt(this.posX), y + FixedMath.toInt(this.posY));
        break;
      case 4:
        GfxUtil.drawFrame(g, this.transformFrames[this.transformSet][this.frame], x + FixedMath.toInt(this.posX), y + FixedMath.toInt(this.posY));
        break;
      case 2:
        GfxUtil.drawFrame(g, this.progressFrames[this.frame], x + FixedMath.toInt(this.posX), y + FixedMath.toInt(this.posY));
        break;
    }
  }

  /**
   * Runs when the step count of mode 0 or 2 runs out; setFrame(1) starts the transform back.
   */
  private void finishMove() {
    this.setFrame(1);
    LevelScreen.setNormalDifficulty();
  }

  /**
   * Only the four moves between mode 1 and modes 0 or 2 start a transform (state 4): entering 0 or
   * 2 plays the set forward from frame 0, returning to 1 plays it backward from its last frame.
   * Asking for the current mode changes nothing.
   */
  private void setFrame(int n) {
    this.nextMode = n;
    if (this.nextMode != this.mode) {
      this.subState = 1;
      if (this.nextMode == 0 && this.mode == 1) {
        this.transformSet = 0;
        this.frame = 0;
        this.state = 4;
      }
      else if (this.nextMode == 1 && this.mode == 0) {
        this.transformSet = 0;
        this.frame = this.transformFrames[0].length - 1;
        this.state = 4;
      }
      else if (this.nextMode == 2 && this.mode == 1) {
        this.transformSet = 1;
        this.frame = 0;
        this.state = 4;
      }
      else if (this.nextMode == 1 && this.mode == 2) {
        this.transformSet = 1;
        this.frame = this.transformFrames[1].length - 1;
        this.state = 4;
      }
    }
  }

  public final void onReady() {
    this.state = 5;
    this.frame = 0;
  }

  /**
   * Resets to mode 1 and picks the column from the integer part of velocityX: zero gives 1,
   * negative 0, positive 2. The half sizes come from that frame, so loadFrames must have run.
   */
  public final void start() {
    this.state = 1;
    this.mode = 1;
    this.nextMode = this.mode;
    this.frame = 0;
    if (FixedMath.toInt(this.velocityX) == 0) {
      this.subState = 1;
    }
    else if (FixedMath.toInt(this.velocityX) < 0) {
      this.subState = 0;
    }
    else {
      this.subState = 2;
    }
    this.halfWidth = GfxUtil.frameWidth(this.getCurrentFrame()) / 2;
    this.halfHeight = GfxUtil.frameHeight(this.getCurrentFrame()) / 2;
  }

  public final void die() {
    this.state = 2;
    this.frame = 0;
    LevelScreen.setNormalDifficulty();
  }

  public final void update() {
    switch (this.state) {
      case 1:
        this.move();
        // With zero velocity the moving columns unwind: e.g. from column 0, column 3 plays
        // backward from its last frame and then column 1 takes over.
        if (FixedMath.toInt(this.velocityX) == 0) {
          if (this.subState == 0) {
            this.subState = 3;
            this.frame = this.cardFrames[this.mode][3].length - 1;
          }
          else if (this.subState == 3) {
            if (this.frame > 0) {
              --this.frame;
            }
            else {
              this.subState = 1;
              this.frame = 0;
            }
          }
          else if (this.subState == 2) {
            this.subState = 4;
            this.frame = this.cardFrames[this.mode][4].length - 1;
          }
          else if (this.subState == 4) {
            if (this.frame > 0) {
              --this.frame;
            }
            else {
              this.subState = 1;
              this.frame = 0;
            }
          }
          else {
            this.frame = ++this.frame % this.cardFrames[this.mode][this.subState].length;
          }
        }
        else if (FixedMath.toInt(this.velocityX) < 0) {
          // Negative velocity: column 1 enters 3 forward and ends in looping column 0; from the
          // positive side, column 4 unwinds straight into 3 without stopping in column 1.
          if (this.subState == 2) {
            this.subState = 4;
            this.frame = this.cardFrames[this.mode][4].length - 1;
          }
          else if (this.subState == 4) {
            if (this.frame > 0) {
              --this.frame;
            }
            else {
              this.subState = 3;
              this.frame = 0;
            }
          }
          else if (this.subState == 1) {
            this.subState = 3;
            this.frame = 0;
          }
          else if (this.subState == 3) {
            if (this.frame < this.cardFrames[this.mode][3].length - 1) {
              ++this.frame;
            }
            else {
              this.subState = 0;
              this.frame = 0;
            }
          }
          else {
            this.frame = ++this.frame % this.cardFrames[this.mode][0].length;
          }
        }
        else if (this.subState == 0) {
          this.subState = 3;
          this.frame = this.cardFrames[this.mode][3].length - 1;
        }
        else if (this.subState == 3) {
          if (this.frame > 0) {
            --this.frame;
          }
          else {
            this.subState = 4;
            this.frame = 0;
          }
        }
        else if (this.subState == 1) {
          this.subState = 4;
          this.frame = 0;
        }
        else if (this.subState == 4) {
          if (this.frame < this.cardFrames[this.mode][4].length - 1) {
            ++this.frame;
          }
          else {
            this.subState = 2;
            this.frame = 0;
          }
        }
        else {
          this.frame = ++this.frame % this.cardFrames[this.mode][2].length;
        }
        // E.g. extraSteps 2: pathCounter goes 0 to 1 to 2 and the third update calls finishMove,
        // whose transform leaves state 1, so it runs once.
        if (this.mode == 2) {
          // Refills the slot draw emptied with the current position.
          if (this.epicCards[0] == null) {
            this.epicCards[0] = new FrameData(FixedMath.toInt(this.posX), FixedMath.toInt(this.posY));
          }
          if (this.pathCounter < this.extraSteps) {
            ++this.pathCounter;
          }
          else {
            this.finishMove();
          }
        }
        else if (this.mode == 0) {
          if (this.pathCounter < this.bonusSteps) {
            ++this.pathCounter;
          }
          else {
            this.finishMove();
          }
        }
        // With movementSpeed 2 the marker animates for two updates and the third launches; the
        // early return skips the activate choice below.
        if (this.inMotion) {
          if (this.markerTicks < this.movementSpeed) {
            this.frameCounter = ++this.frameCounter % this.markerFrames.length;
            ++this.markerTicks;
          }
          else {
            this.inMotion = false;
            this.launchProjectile();
          }
          return;
        }
        // Deactivates while the shared projectile is in state 1 or SaveData.autoFire is off;
        // otherwise activates.
        if (this.projectile.state == 1 || !SaveData.autoFire) {
          this.deactivate();
          return;
        }
        this.activate();
        break;
      case 5:
        this.move();
        // Counts up to the inherited speedLimit, then start() enters state 1.
        if (this.frame < this.speedLimit) {
          ++this.frame;
        }
        else {
          this.start();
        }
        break;
      case 4:
        // Forward transforms count up to the set's last frame, backward ones down to 0; the finish
        // adopts nextMode in state 1 at frame 0, column 1 as setFrame left it, and remeasures the
        // half sizes.
        if (this.nextMode == 0 && this.mode == 1) {
          if (this.frame < this.transformFrames[0].length - 1) {
            ++this.frame;
          }
          else {
            this.frame = 0;
            this.mode = this.nextMode;
            this.state = 1;
            this.halfWidth = GfxUtil.frameWidth(this.getCurrentFrame()) / 2;
            this.halfHeight = GfxUtil.frameHeight(this.getCurrentFrame()) / 2;
          }
        }
        else if (this.nextMode == 1 && this.mode == 0) {
          if (this.frame > 0) {
            --this.frame;
          }
          else {
            this.frame = 0;
            this.mode = this.nextMode;
            this.state = 1;
            this.halfWidth = GfxUtil.frameWidth(this.getCurrentFrame()) / 2;
            this.halfHeight = GfxUtil.frameHeight(this.getCurrentFrame()) / 2;
          }
        }
        else if (this.nextMode == 2 && this.mode == 1) {
          if (this.frame < this.transformFrames[1].length - 1) {
            ++this.frame;
          }
          else {
            this.frame = 0;
            this.mode = this.nextMode;
            this.state = 1;
            this.halfWidth = GfxUtil.frameWidth(this.getCurrentFrame()) / 2;
            this.halfHeight = GfxUtil.frameHeight(this.getCurrentFrame()) / 2;
          }
        }
        else if (this.nextMode == 1 && this.mode == 2) {
          if (this.frame > 0) {
            --this.frame;
          }
          else {
            this.frame = 0;
            this.mode = this.nextMode;
            this.state = 1;
            this.halfWidth = GfxUtil.frameWidth(this.getCurrentFrame()) / 2;
            this.halfHeight = GfxUtil.frameHeight(this.getCurrentFrame()) / 2;
          }
        }
        break;
      case 2:
        // Plays once; state 3 then drops the frame sets, and neither draw nor getCollisionPoints
        // has anything for that state.
        if (this.frame < this.progressFrames.length - 1) {
          ++this.frame;
        }
        else {
          this.state = 3;
          this.releaseFrames();
        }
        break;
    }
  }

  public final void attack() {
    if (super.children != null) {
      for (int i = 0; i < super.children.length; ++i) {
        super.children[i].fire();
      }
    }
  }

  public final void loadFrames() {
    this.cardFrames[1][1] = GfxUtil.loadFrame(9);
    this.cardFrames[1][3] = GfxUtil.loadFrame(10);
    this.cardFrames[1][0] = GfxUtil.loadFrame(11);
    this.cardFrames[1][4] = GfxUtil.loadFrame(12);
    this.cardFrames[1][2] = GfxUtil.loadFrame(13);
    this.cardFrames[0][1] = GfxUtil.loadFrame(15);
    this.cardFrames[0][3] = GfxUtil.loadFrame(16);
    this.cardFrames[0][0] = GfxUtil.loadFrame(17);
    this.cardFrames[0][4] = GfxUtil.loadFrame(18);
    this.cardFrames[0][2] = GfxUtil.loadFrame(19);
    this.cardFrames[2][1] = GfxUtil.loadFrame(20);
    this.cardFrames[2][3] = GfxUtil.loadFrame(22);
    this.cardFrames[2][0] = GfxUtil.loadFrame(23);
    this.cardFrames[2][4] = GfxUtil.loadFrame(24);
    this.cardFrames[2][2] = GfxUtil.loadFrame(25);
    this.transformFrames[0] = GfxUtil.loadFrame(14);
    this.transformFrames[1] = GfxUtil.loadFrame(21);
    this.idleFrames = GfxUtil.loadFrame(8);
    this.progressFrames = GfxUtil.loadFrame(190);
    this.markerFrames = GfxUtil.loadFrame(26);
    this.cursorFrame = GfxUtil.loadFrame(31);
    this.frame = 0;
  }

  private void releaseFrames() {
    this.cardFrames = null;
    this.progressFrames = null;
    this.transformFrames = null;
    this.idleFrames = null;
  }

  /**
   * Only states 1 and 5 have collision points; the idle frame wraps as in draw.
   */
  public final FrameData[] getCollisionPoints(final int n) {
    if (this.state == 1) {
      return Actor.findPoints(this.cardFrames[this.mode][this.subState][this.frame], n);
    }
    if (this.state == 5) {
      return Actor.findPoints(this.idleFrames[this.frame % this.idleFrames.length], n);
    }
    return null;
  }

  public final short getCurrentFrame() {
    if (this.state == 1) {
      return this.cardFrames[this.mode][this.subState][this.frame];
    }
    if (this.state == 5) {
      return this.idleFrames[this.frame % this.idleFrames.length];
    }
    if (this.state == 4) {
      return this.transformFrames[this.transformSet][this.frame];
    }
    return this.progressFrames[this.frame];
  }

  /**
   * Mode 1 only; a waiting actor (state 5) is started first so the command takes effect at once.
   * Starts the transform into mode 2, resets the step count, makes an empty trail of
   * maxTrailLength slots and lowers the inherited level by 1.
   */
  public final void onIdle() {
    if (this.mode == 1) {
      if (this.state == 5) {
        this.start();
      }
      if (this.state == 1) {
        this.setFrame(2);
        LevelScreen.resetDifficulty();
        level--;
        this.pathCounter = 0;
        this.epicCards = new FrameData[this.maxTrailLength];
      }
    }
  }

  /**
   * Mode 1 only: takes the first collision point for anchor GfxUtil.anchors[9] as the launch
   * point, starts the marker that update turns into a launch and lowers level by 2; the mode stays
   * the same.
   */
  public final void onWalk() {
    if (this.mode == 1) {
      if (this.state == 5) {
        this.start();
      }
      if (this.state == 1) {
        this.deactivate();
        this.selectedEpic = this.getCollisionPoints(GfxUtil.anchors[9])[0];
        this.inMotion = true;
        this.frameCounter = 0;
        this.markerTicks = 0;
        level -= 2;
      }
    }
  }

  /**
   * Aims the projectile from this actor at the marker point and registers it with StageManager as
   * a player shot.
   */
  private void launchProjectile() {
    this.projectile.target = this;
    this.projectile.setRange(this.selectedEpic.x, this.selectedEpic.y);
    this.projectile.start();
    StageManager.getInstance().addPlayerShot(this.projectile, true);
  }

  /**
   * Mode 1 only: starts the transform into mode 0, resets the step count and lowers level by 3.
   */
  public final void onHit() {
    if (this.mode == 1) {
      if (this.state == 5) {
        this.start();
      }
      if (this.state == 1) {
        this.setFrame(0);
        level -= 3;
        this.pathCounter = 0;
      }
    }
  }

  /**
   * The copy gets its own child sprites, owned by and armed for it, and a behavior rebound through
   * copyWith; step counts, movementSpeed and the projectile are carried over, so copies share one
   * projectile object. Frames are not copied, so loadFrames must be called on it.
   */
  public final Actor copy() {
    final SelectionScreen selectionScreen = new SelectionScreen();
    final ChildSprite[][] children = new ChildSprite[super.frames.length][];
    for (int i = 0; i < children.length; ++i) {
      children[i] = new ChildSprite[super.frames[i].length];
      for (int j = 0; j < children[i].length; ++j) {
        children[i][j] = super.frames[i][j].copy();
        children[i][j].owner = selectionScreen;
        children[i][j].arm();
      }
    }
    selectionScreen.setFrames(children);
    if (super.behavior != null) {
      selectionScreen.behavior = super.behavior.copyWith(selectionScreen);
    }
    selectionScreen.extraSteps = this.extraSteps;
    selectionScreen.attach(this.projectile, this.movementSpeed);
    selectionScreen.bonusSteps = this.bonusSteps;
    return selectionScreen;
  }
}
