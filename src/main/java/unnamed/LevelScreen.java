/*
 * Runs one stage of a vertically scrolling shooter on a Canvas-based screen. run() calls
 * loadLevel() on the screen's thread, which loads the map, images and stage data, resets lives,
 * creates the player and enters state 0. After that, update() advances the world each tick and
 * draw() paints it, and input goes through onKeyPressed/onKeyReleased. All four branch on
 * gameState: 0 playing, 1 pause menu, 2 the stage-exit wipe, 3 the final explosion frame, 4 a
 * dialog. The actors, bullets, turrets, bosses and stage messages are owned by the StageManager
 * singleton, and this class only orders their update and draw calls.
 */
package unnamed;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import prisabex.PrisaBexMidlet;

/**
 * One instance handles one stage, chosen by stageIndex. Only stages 0 and 1 use the Bubble pool,
 * and only stages 4 and 7 use the FighterPlane pool, so those arrays stay null on every other
 * stage.
 */
public final class LevelScreen extends ThreadedScreen {
  private ControlledActor player;
  /**
   * Fixed-point scroll step per tick, multiplied by SaveData.startingLevel in update(). Its
   * FixedMath text is also compared with "0" to decide whether pool sprites respawn.
   */
  public static int scrollSpeed = 5;
  public static int cameraX = 0;
  /**
   * Fixed-point, and it counts down toward startScroll. mapHeight - toInt(scrollOffset) is the map
   * position passed to StageManager for enemy spawning and message checks.
   */
  public static int scrollOffset;
  /**
   * Recomputed in loadLevel() as cellSize * height of the loaded map. The value 1000 only applies
   * until the first load.
   */
  public static int mapHeight = 1000;
  /**
   * Screen row, in pixels, that the entering player must rise above before it takes key input.
   */
  private final int launchLine;
  /**
   * True from createPlayer() until the player passes launchLine. While true, movement keys and
   * onKeyReleased are ignored.
   */
  private boolean entering = true;
  /**
   * Number of ticks update() waits after the player reaches state 3 before it spends a life or
   * offers a purchase.
   */
  private int shotDelayLimit = 40;
  private int shotDelayCounter;
  private Bubble[] enemies;
  private Random random = new Random();
  private int enemySpeed;
  private FighterPlane[] fighters;
  private int fighterSpeed;
  private short[] explosionFrames;
  private int explosionIndex;
  /**
   * 0 playing, 1 pause menu, 2 exit wipe, 3 explosion frame, 4 dialog. setState() adds side
   * effects for states 2 and 3, and some paths assign the field directly to skip them.
   */
  private int gameState;
  private short[][] bgLayers;
  private short[][] fgLayers;
  private GameMenuScreen menu;
  private short[] background;
  private short[] playerSprite;
  private HitBox playerHitBox;
  private short[] markerSprite;
  private HitBox markerHitBox;
  private short[][] shipFrames;
  private int shipOffsetX;
  private int shipOffsetY;
  private int frameIndex;
  private short[] groundSprite;
  private short[] lifeIcons;
  private int lifeIconWidth;
  private int lifeIconHeight;
  /**
   * Width of each black bar in state 2. The bars grow from both screen edges by wipeStep until
   * they reach wipeLimit, so 0→30 by 2 takes 15 ticks.
   */
  private int wipeWidth = 0;
  private int wipeLimit = 30;
  private int wipeStep = 2;
  private int stageIndex = 1;
  public static int startScroll = 0;
  private Dialog dialog;
  private int selectedSkill;
  /**
   * Separates the two dialog kinds in state 4. True means an info dialog closed with code -7.
   * False means a purchase prompt from offerPurchase() that waits for a buy/back choice.
   */
  private boolean dialogOpen;
  private String rightLabel = "跳过";
  private String leftLabel = "下一页";
  
  static String purchaseFailMessage = "购买失败！请检查网络信号或手机余额";
  static String backLabel = "返回";
  static String buyLabel = "购买";
  static String[] soundLabels = new String[] {"声音-关", "声音-开"};
  static String[] autoFireLabels = new String[] {"自动攻击-关", "自动攻击-开"};
  static String helpText = "2/上键：向上移动$" + "4/左键：向左移动$" + "6/右键：向右移动$" + "8/下键：向下移动$" + "*键，0键，#键$" + "释放技能$" + "左功能键：调出菜单$" + "右功能键:返回";
  static String helpLabel = "帮助";
  private String mainMenuLabel = "返回主菜单";
  static String exitLabel = "退出游戏";
  
  /**
   * Last player.level seen by drawWorld(). A rise above it starts the level-up frame animation.
   */
  private int lastPowerLevel;
  private int frameColor;
  private int growStep;
  private int frameWidth;
  private int frameHeight;
  private int maxGrowCount;
  private int growCount;
  private int growInterval;
  private int growTimer;
  /**
   * Set by drawWorld() when player.level increases, and cleared by update() after maxGrowCount
   * growth steps.
   */
  private boolean levelUp;
  /**
   * Counts ticks in state 0 during which StageManager reports no live enemies. When it equals
   * maxTicks, update() starts the exit wipe.
   */
  private int elapsedTicks;
  private int maxTicks;
  /**
   * Makes loadLevel() read /leader.bin only on this instance's first load.
   */
  private boolean firstLoad;

  private String[] powerLabels = new String[]{
      "20", "19", "18", "17", "16", "15", "14", "13", "12", "11", "10", "9", "8", "7", "6", "5", "4", "3", "2", "1", "0"};

  public LevelScreen(int stage) {
    frameColor = 0xFFFFFF;
    growStep = 1;
    maxGrowCount = 3;
    growInterval = 0;
    levelUp = false;
    elapsedTicks = 0;
    maxTicks = 100;
    firstLoad = true;
    stageIndex = stage;
    // Screen.height must already be set, because launchLine is fixed at construction and never
    // follows later size changes.
    launchLine = Screen.height - 40;
  }

  /**
   * Builds the five pause-menu items and enters state 1. Index 1 shows the label for the current
   * music state, so toggling it in onKeyPressed only has to swap that one label.
   */
  private void showMainMenu() {
    String[] items = new String[5];
    items[0] = backLabel;

    if (SaveData.isMusicOn()) {
      items[1] = soundLabels[1];
    } else {
      items[1] = soundLabels[0];
    }

    items[2] = helpLabel;
    items[3] = mainMenuLabel;
    items[4] = exitLabel;
    // Null is passed for the title and for both trailing arguments, and true for the third
    // argument.
    menu.showLabelList(null, items, true, null, null);
    gameState = 1;
  }
  
  /**
   * Spawns a fresh player from the StageManager template for the selected plane. It is placed
   * centred, 50 px below the screen bottom, and starts moving up, so update() can run the entry
   * sequence until it crosses launchLine.
   */
  private void createPlayer() {
    entering = true;
    player = StageManager.getInstance().getStage(SaveData.planeNames[SaveData.selectedPlane]);
    player.setPosition(FixedMath.fromInt(Screen.width / 2), FixedMath.fromInt(Screen.height + 50));
    // The starting angle is half of ControlledActor.STEP. update() sets it to the full STEP once
    // the player has entered, and state 2 uses player.angle as the per-tick horizontal step.
    player.setAngle(FixedMath.divide(ControlledActor.STEP, FixedMath.fromInt(2)));
    player.loadFrames();
    player.start();
    player.onReady();
    player.moveUp();
    // With auto-fire off, the player is deactivated straight after it starts moving.
    if(!SaveData.autoFire) player.deactivate();
    // A respawned player starts at level 3. loadLevel() overrides this to 0 for the first spawn of
    // the stage.
    player.level = 3;
    StageManager.getInstance().addEnemy(player, true);
    // The player is registered as an enemy-list actor, which is why state 2's drawEnemies call
    // still paints it. Every bullet is removed each time a player is created.
    StageManager.getInstance().killAllBullets();
  }

  /**
   * Paints the HUD over the world. It shows spare-life icons, the panel, an energy bar clipped to
   * player.getEnergyRatio(), the ground strip, the animated ship for the current level, a timer
   * bar clipped to getTimerRatio(), and the growing frame after a level-up.
   */
  private void drawWorld(Graphics g) {
    // Draws credits - 1 icons, leaving out the life in play. With 5 credits, four icons are drawn.
    for(int i = 0; i < SaveData.credits - 1; i++) {
      // Icons are laid out right to left from the right edge with 5 px gaps. For a screen 240 wide
      // with icons 20 wide: i=0 gives 240-25+10=225 and i=1 gives 200, each a centre x.
      int iconX = Screen.width - (lifeIconWidth + 5) * (i + 1) + lifeIconWidth / 2;
      int iconY = lifeIconHeight / 2 + 5;
      GfxUtil.drawFrame(g, lifeIcons[0], iconX, iconY);
    }
    GfxUtil.drawFrame(g, background[0], 0, 0);
    // The visible width is hitBox.width times the fixed-point ratio, converted back to pixels. A
    // 60 px box at ratio 0.5 shows 30 px, and the height stays full.
    GfxUtil.drawTransformed(g, playerSprite[0], 
        playerHitBox.x, playerHitBox.y,
        playerHitBox.x, playerHitBox.y, 
        FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt(playerHitBox.width), player.getEnergyRatio())), 
        playerHitBox.height);
    GfxUtil.drawFrame(g, groundSprite[0], 0, Screen.height);
    // Advances one frame per draw call, wrapping within the frame list for player.level.
    // shipFrames has four lists, so level must stay within 0..3.
    frameIndex = (frameIndex + 1) % shipFrames[player.level].length;
    GfxUtil.drawFrame(g, shipFrames[player.level][frameIndex], Screen.width - shipOffsetX, Screen.height - shipOffsetY);
    GfxUtil.drawTransformed(g, markerSprite[0], 
        Screen.width - shipOffsetX + markerHitBox.x, Screen.height - shipOffsetY + markerHitBox.y, 
        Screen.width - shipOffsetX + markerHitBox.x, Screen.height - shipOffsetY + markerHitBox.y, 
        FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt(markerHitBox.width), player.getTimerRatio())), 
        markerHitBox.height);
    // Only an increase starts the animation. A decrease just updates lastPowerLevel.
    if(player.level != lastPowerLevel) {
      if(player.level > lastPowerLevel) {
        levelUp = true;
      }
      lastPowerLevel = player.level;
    }
    if(levelUp) {
      g.setClip(0, 0, Screen.width, Screen.height);
      g.setColor(frameColor);
      // Centres the frame on the marker box. After three growth steps of 2 px the frame is 6 px
      // wider, so x moves left by 3.
      g.drawRect(Screen.width - shipOffsetX + markerHitBox.x - (frameWidth - markerHitBox.width) / 2, 
          Screen.height - shipOffsetY + markerHitBox.y - (frameHeight - markerHitBox.height) / 2, 
          frameWidth, 
          frameHeight);
    }
  }

  /**
   * Paints one frame. It clears to blue, translates by the camera and the integer scroll offset,
   * then draws the world layers. Next it draws either the HUD or the pending stage message, and
   * finally the overlay for the current state.
   */
  public final void draw(Graphics g) {
    g.setClip(0, 0, Screen.width, Screen.height);
    g.setColor(0x0000FF);
    g.fillRect(0, 0, Screen.width, Screen.height);
    // Every world draw below uses offset 0 because this translation already holds the camera and
    // scroll. The turret and boss calls also receive the offsets.
    GfxUtil.translate(g, -cameraX, -FixedMath.toInt(scrollOffset));
    // During the exit wipe only drawEnemies runs, which still includes the player added in
    // createPlayer().
    if(gameState != 2) {
      StageManager.getInstance().drawTurrets(g, -cameraX, -FixedMath.toInt(scrollOffset));
      StageManager.getInstance().drawBosses(g, -cameraX, -FixedMath.toInt(scrollOffset));
      if(stageIndex == 0 || stageIndex == 1) {
        for(int i = 0; i < enemies.length; i++) {
          enemies[i].renderGoal(g, 0, 0);
        }
        // All goals are drawn in a pass before any bubble, so no bubble's goal paints over another
        // bubble.
        for(int i = 0; i < enemies.length; i++) {
          enemies[i].render(g, 0, 0);
        }
      } else if(stageIndex == 4 || stageIndex == 7) {
        for(int i = 0; i < fighters.length; i++) {
          fighters[i].draw(g, 0, 0);
        }
      }
      StageManager.getInstance().drawSparks(g, 0, 0);
      StageManager.getInstance().drawParticles(g, 0, 0);
      StageManager.getInstance().drawExplosions(g, 0, 0);
      StageManager.getInstance().drawEnemies(g, 0, 0);
      StageManager.getInstance().drawBullets(g, 0, 0);
      StageManager.getInstance().drawPlayerShots(g, 0, 0);
    } else {
      StageManager.getInstance().drawEnemies(g, 0, 0);
    }    
    // Same condition that onKeyPressed uses to route keys to the message. A message shows either
    // when one is due at the current map position, or when no enemies are alive and one is due at
    // -1.
    if(!StageManager.getInstance().isMessageDue(mapHeight - FixedMath.toInt(scrollOffset)) && (StageManager.getInstance().hasLiveEnemies() || !StageManager.getInstance().isMessageDue(-1))) {
      drawWorld(g);
    } else {
      StageManager.getInstance().drawMessage(g);
      g.setClip(0, 0, Screen.width, Screen.height);
      g.setFont(Screen.font);
      // Each label is drawn black at four one-pixel offsets and then white at the centre, which
      // gives white text with a black outline.
      g.setColor(0x00000000);
      g.drawString(leftLabel, 0, Screen.height - 1, Graphics.LEFT | Graphics.BOTTOM);
      g.drawString(leftLabel, 2, Screen.height - 1, Graphics.LEFT | Graphics.BOTTOM);
      g.drawString(leftLabel, 1, Screen.height - 2, Graphics.LEFT | Graphics.BOTTOM);
      g.drawString(leftLabel, 1, Screen.height, Graphics.LEFT | Graphics.BOTTOM);
      g.drawString(rightLabel, Screen.width - 2, Screen.height - 1, Graphics.RIGHT | Graphics.BOTTOM);
      g.drawString(rightLabel, Screen.width, Screen.height - 1, Graphics.RIGHT | Graphics.BOTTOM);
      g.drawString(rightLabel, Screen.width - 1, Screen.height - 2, Graphics.RIGHT | Graphics.BOTTOM);
      g.drawString(rightLabel, Screen.width - 1, Screen.height, Graphics.RIGHT | Graphics.BOTTOM);
      g.setColor(0x00FFFFFF);
      g.drawString(leftLabel, 1, Screen.height - 1, Graphics.LEFT | Graphics.BOTTOM);
      g.drawString(rightLabel, Screen.width - 1, Screen.height - 1, Graphics.RIGHT | Graphics.BOTTOM);
    }

    // Overlays are painted after the HUD, so the menu, wipe bars, explosion frame and dialog sit
    // on top of everything.
    switch(gameState) {
      case 1:
        menu.paint(g);
        break;
      case 2:
        g.setClip(0, 0, Screen.width, Screen.height);
        g.setColor(0x00000000);
        g.fillRect(0, 0, wipeWidth, Screen.height);
        g.fillRect(Screen.width - wipeWidth, 0, wipeWidth, Screen.height);
        break;
      case 3:
        // explosionIndex is set once in setState(3) and never advanced, so this state shows one
        // still frame.
        GfxUtil.drawFrame(g, explosionFrames[explosionIndex], Screen.width / 2,  Screen.height / 2);
        break;
      case 4:
        dialog.draw(g);
    }
  }

  /**
   * Runs on the ThreadedScreen thread. All loading happens here, and setRunning() is only reached
   * at the end of a successful load.
   */
  public final void run() {
    loadLevel();
  }

  /**
   * Routes a key by state. In state 0 keys go to the stage message, movement or skills. In state 1
   * they drive the pause menu. Any key in state 3 leaves for the main menu. State 4 handles the
   * info and purchase dialogs.
   */
  public final void onKeyPressed(int code) {
    switch(gameState) {
      case 0:
        if(StageManager.getInstance().isMessageDue(mapHeight - FixedMath.toInt(scrollOffset)) || (!StageManager.getInstance().hasLiveEnemies() && StageManager.getInstance().isMessageDue(-1))) {
          // Codes -6, -5 and KEY_NUM5 advance to the next message, and -7 clears them. These match
          // the left and right labels drawn over the message.
          if(code == -6 || code == -5 || code == Canvas.KEY_NUM5) {
            StageManager.getInstance().popMessage();
          } else if(code == -7) {
            StageManager.getInstance().clearMessagesAt();
          }
        } else if(!entering) {
          if(code == Canvas.KEY_NUM1) {
            player.moveDiagonalUpLeft();
            return;
          }
          if(code == Canvas.KEY_NUM2 || code == -1) {
            player.moveUp();
            return;
          }
          if(code == Canvas.KEY_NUM3) {
            player.moveDiagonalUpRight();
            return;
          }
          if(code == Canvas.KEY_NUM4 || code == -3) {
            player.moveLeft();
            return;
          }
          if(code == Canvas.KEY_NUM6 || code == -4) {
            player.moveRight();
            return;
          }
          if(code == Canvas.KEY_NUM7) {
            player.moveDiagonalDownLeft();
            return;
          }
          if(code == Canvas.KEY_NUM8 || code == -2) {
            player.moveDown();
            return;
          }
          if(code == Canvas.KEY_NUM9) {
            player.moveDiagonalDownRight();
            return;
          }
          // Skills need player.level of at least 1, 2 or 3 for *, 0 and #. selectedSkill is kept
          // so a later purchase in state 4 knows which upgrade to unlock.
          if(code == Canvas.KEY_STAR) {
            selectedSkill = 0;
            if(player.level > 0) {
              player.onIdle();
            } else if(stageIndex == 0) {
              dialog = new Dialog("能量不足，要发动该技能需要1格能量", null, backLabel);
              dialogOpen = true;
              setState(4);
            } else {
              offerPurchase("能量不足，是否购买1格能量发动该技能？");
            }
          } else if(code == Canvas.KEY_NUM0) {
            selectedSkill = 1;
            if(player.level > 1) {
              player.onWalk();
            } else if(stageIndex == 0) {
              dialog = new Dialog("能量不足，要发动该技能需要2格能量", null, backLabel);
              dialogOpen = true;
              setState(4);
            } else {
              offerPurchase("能量不足，是否购买2格能量发动该技能？");
            }
          } else if(code == Canvas.KEY_POUND) {
            selectedSkill = 2;
            if(player.level > 2) {
              player.onHit();
            } else if(stageIndex == 0) {
              dialog = new Dialog("能量不足，要发动该技能需要3格能量", null, backLabel);
              dialogOpen = true;
              setState(4);
            } else {
              offerPurchase("能量不足，是否购买3格能量发动该技能？");
            }
          } else if(code == -6) {
            showMainMenu();
          }
        }
        break;
      case 1:
        // Input is taken only when the menu reports state 1. update() returns to play once the
        // menu reports state 3.
        if(menu.state == 1) {
          if(code == Canvas.KEY_NUM2 || code == -1) {
            menu.moveUp();
          } else if(code == Canvas.KEY_NUM8 || code == -2) {
            menu.moveDown();
          } else if(code == -5 || code == -6 || code == Canvas.KEY_NUM5) {
            switch(menu.getSelection()) {
              case 0:
                menu.startSlide();
                break;
              case 1:
                // Music is toggled and the label swapped in place, keeping item 1 in step with
                // SaveData.isMusicOn().
                if(SaveData.isMusicOn()) {
                  SaveData.stopMusic();
                  menu.setItemLabel(1, soundLabels[0]);
                } else {
                  SaveData.playMusic();
                  menu.setItemLabel(1, soundLabels[1]);
                }
                break;
              case 2:
                dialog = new Dialog(helpText, null, backLabel);
                dialogOpen = true;
                setState(4);
                break;
              case 3:
                Screen.setScreen(new Menu(Menu.MAIN));
                break;
              case 4:
                PrisaBexMidlet.exit();
            }
          }
        }
        break;
      case 3:
        Screen.setScreen(new Menu(Menu.MAIN));
        break;
      case 4:
        // An info dialog closes only on -7. With no credits left it goes to state 3 by direct
        // assignment, so setState's side effects are skipped and explosionIndex keeps its earlier
        // value.
        if(dialogOpen) {
          if(code == -7) {
            dialog = null;
            if(SaveData.credits == 0) {
              gameState = 3;
            } else {
              setState(0);
            }
            dialogOpen = false;
            return;
          }
          return;
        }
        // No credits means this prompt came from the out-of-lives path in update(). -6 tries to
        // buy lives and respawns on success, -7 gives up to state 3, and other keys are ignored.
        if(SaveData.credits == 0) {
          if(code == -6) {
            dialog = null;
            // On success or failure a result message follows as an info dialog, so the next -7
            // goes through the dialogOpen branch above.
            if(SaveData.buyCredits()) {
              createPlayer();
              dialog = new Dialog("恭喜您购买成功，现在可以继续游戏了！", null, backLabel);
              dialogOpen = true;
             return;
            }
            dialog = new Dialog(purchaseFailMessage, null, backLabel);
            dialogOpen = true;
            return;
          } 
          if(code == -7) {
            dialog = null;
            gameState = 3;
            return;
          }
          return;
        }
        // Otherwise this is a skill prompt. A successful unlock raises the level to at least
        // selectedSkill + 1, so the matching key passes its check in state 0; for # that is level
        // 3.
        if(code == -6) {
          dialog = null;
          if(SaveData.unlockUpgrade(SaveData.selectedPlane, selectedSkill)) {
            if(player.level < (selectedSkill + 1)) {
              player.level = (selectedSkill + 1);
            }
            if(selectedSkill == 0) {
              dialog = new Dialog("恭喜您购买成功，请按*键使用该技能", null, backLabel);
            } else if(selectedSkill == 1) {
              dialog = new Dialog("恭喜您购买成功，请按0键使用该技能", null, backLabel);
            } else {
              dialog = new Dialog("恭喜您购买成功，请按#键使用该技能", null, backLabel);
            }
            dialogOpen = true;
          } else {
            dialog = new Dialog(purchaseFailMessage, null, backLabel);
            dialogOpen = true;
          }
        }  else if(code == -7) {
          dialog = null;
          setState(0);
        }
        break;
    }
  }

  /**
   * Stops the player when a key is released, except while entering. This gives hold-to-move
   * control, since each key press sets a velocity that persists.
   */
  public final void onKeyReleased() {
    switch(gameState) {
      case 0:
        if(!StageManager.getInstance().isMessageDue(mapHeight - FixedMath.toInt(scrollOffset)) || (!StageManager.getInstance().hasLiveEnemies() && !StageManager.getInstance().isMessageDue(-1))) {
          if(!entering) player.setVelocity(0, 0); 
        }
        break;
    }
  }

  /**
   * startingLevel is the fixed-point multiplier on scrollSpeed in update(). This sets it to
   * SelectionScreen.maxSteps.
   */
  public static void resetDifficulty() {
    SaveData.startingLevel = SelectionScreen.maxSteps;
  }

  /**
   * Sets the scroll multiplier to fixed-point 1.
   */
  public static void setNormalDifficulty() {
    SaveData.startingLevel = FixedMath.fromInt(1);
  }

  /**
   * Creates a buy/back prompt without setting dialogOpen, which sends the next key to the purchase
   * branches of state 4.
   */
  private void offerPurchase(String text) {
    dialog = new Dialog(text, buyLabel, backLabel);
    setState(4);
  }

  /**
   * Sets gameState and applies entry side effects. State 2 freezes and deactivates the player and
   * restarts the wipe, and state 3 picks the explosion frame. States 0 and 4 have none.
   */
  private void setState(int state) {
    this.gameState = state;
    switch(state) {
      case 2:
        player.setVelocity(0, 0);
        player.deactivate();
        wipeWidth = 0;
        break;
      case 3:
        // Shows the middle frame of the explosion set. With 6 frames that is index 3.
        explosionIndex = explosionFrames.length / 2;
      case 0:
      case 4:
    }
  }

  /**
   * Advances one tick by state. State 0 scrolls, runs the player's entry and respawn, updates all
   * StageManager groups and the sprite pools, and animates the level-up frame. State 1 updates the
   * menu, and state 2 runs the exit wipe.
   */
  public final void update() {
    switch(gameState) {
      case 0:
        // Checked before anything else, so the tick that reaches maxTicks only switches to the
        // wipe and does not move the world.
        if(elapsedTicks == maxTicks) {
          setState(2);
          return;
        }
        if(StageManager.getInstance().hasLiveEnemies() && !StageManager.getInstance().isMessageDue(mapHeight - FixedMath.toInt(scrollOffset)) || (!StageManager.getInstance().hasLiveEnemies() && !StageManager.getInstance().isMessageDue(-1))) {
          // The offset moves toward 0 by scrollSpeed * startingLevel. If the next step would drop
          // below 0 in integer terms, it is set to startScroll instead.
          if(FixedMath.toInt(FixedMath.subtract(scrollOffset, FixedMath.multiply(scrollSpeed, SaveData.startingLevel))) >= 0) {
            scrollOffset = FixedMath.subtract(scrollOffset, FixedMath.multiply(scrollSpeed, SaveData.startingLevel));
          } else {
            scrollOffset = FixedMath.fromInt(startScroll);
          }
          // When the player's integer y first passes launchLine, it stops and its angle becomes
          // STEP. This also makes player.angle the horizontal speed used later in state 2.
          if(entering) {
            if(FixedMath.toInt(player.posY) < launchLine) {
              player.setAngle(ControlledActor.STEP);
              player.setVelocity(FixedMath.fromInt(0), FixedMath.fromInt(0));
              entering = false;
            }
          }
          // player destroyed: wait, then respawn or end the game
          if(player.state == 3) {
            if(shotDelayCounter < shotDelayLimit) {
              shotDelayCounter++;
            } else {
              // Credits are decremented before the test. From 2, one respawn follows, and from 1
              // the count drops to 0 and the purchase prompt opens.
              if(--SaveData.credits > 0) {
                createPlayer();
              } else  {
                offerPurchase("生命已用完，是否购买生命继续游戏？");
              }
              // The delay counter resets on either outcome, so a later destruction waits the full
              // shotDelayLimit again.
              shotDelayCounter = 0;
            }
          }
          // Enemies and the map-driven groups get the current map position, either mapHeight -
          // scroll or the raw scroll, together with the player. updateExplosions also receives the
          // player.
          StageManager.getInstance().updateTargets();
          StageManager.getInstance().updateEnemies(mapHeight - FixedMath.toInt(scrollOffset), player);
          StageManager.getInstance().updateTurrets(FixedMath.toInt(scrollOffset), player);
          StageManager.getInstance().updateBosses(FixedMath.toInt(scrollOffset), player);
          StageManager.getInstance().updateBullets();
          StageManager.getInstance().updateParticles();
          StageManager.getInstance().updateSparks();
          StageManager.getInstance().updateEnemyShots();
          StageManager.getInstance().updatePlayerShots();
          StageManager.getInstance().updateExplosions(player);
          if(stageIndex == 0 || stageIndex == 1) {
            for(int i = 0; i < enemies.length; i++) {
              enemies[i].update();
              // A finished bubble is re-initialised at a random spot above the screen, unless
              // scrolling has stopped (scrollSpeed prints as "0"). This keeps the pool of five in
              // use.
              if(enemies[i].finished == 1 && !FixedMath.toText(scrollSpeed).equals("0")) {
                // >>> 1 clears the sign bit so % gives a non-negative result. x falls in
                // 0..width-1, and y is a multiple of 50 from 0 down to -950.
                int x = (random.nextInt() >>> 1) % Screen.width;
                int y = (random.nextInt() >>> 1) % 20 * -50;
                int index = (random.nextInt() >>> 1) % Bubble.frameSets.length;
                enemies[i].init(index, FixedMath.fromInt(x), FixedMath.fromInt(y), enemySpeed);
              }
            }
          } else if(stageIndex == 4 || stageIndex == 7) {
            for(int i = 0; i < fighters.length; i++) {
              fighters[i].update();
              if(fighters[i].state == 1 && !FixedMath.toText(scrollSpeed).equals("0")) {
                int x = (random.nextInt() >>> 1) % Screen.width;
                int y = (random.nextInt() >>> 1) % 20 * -50;
                int index = (random.nextInt() >>> 1) % FighterPlane.types.length;
                fighters[i].init(index, FixedMath.fromInt(x), FixedMath.fromInt(y), fighterSpeed);
              }
            }
          }
          // Grows the frame by 2 px in each dimension per step. With growInterval 0, each tick is
          // one step, so after maxGrowCount (3) ticks it snaps back to the marker size and stops.
          if(levelUp) {
            if(growCount < maxGrowCount) {
              if(growTimer < growInterval) {
                growTimer++;
              } else {
                growTimer = 0;
                growCount++;
                frameWidth += growStep * 2;
                frameHeight += growStep * 2;
              }
            } else {
              growCount = 0;
              frameWidth = markerHitBox.width;
              frameHeight = markerHitBox.height;
              levelUp = false;
            }
          }
          // Ticks are counted only once no enemy is alive, so the exit starts maxTicks ticks after
          // the stage is cleared.
          if(!StageManager.getInstance().hasLiveEnemies()) elapsedTicks++;
          break;
        }
        break;
      case 1:
        // The menu is not updated on the tick it reports state 3. Play resumes directly without
        // setState.
        if(menu.state == 3) {
          gameState = 0;
          return;
        }
        menu.update();
        break;
      case 2:
        // The wipe bars grow each tick while the player slides toward the screen centre by
        // player.angle per tick, snapping once closer than that. When the bars are full and the
        // player is within 3 px of centre, it rises 10 px per tick.
        int playerX = FixedMath.toInt(player.posX);
        if(wipeWidth + wipeStep > wipeLimit && Math.abs(playerX - Screen.width / 2) <= 3) {
          wipeWidth = wipeLimit;
          // Once the player is at y -50 or above, the stage result is recorded and the results
          // menu replaces this screen, which ends the stage.
          if(FixedMath.toInt(player.posY) > -50) {
            player.setPosition(player.posX, FixedMath.subtract(player.posY, FixedMath.fromInt(10)));
            return;
          } else {
            SaveData.recordResult(stageIndex);
            Screen.setScreen(new Menu(Menu.RESULTS));
            return;
          }
        }
        if(wipeWidth + wipeStep <= wipeLimit) {
          wipeWidth += wipeStep;
        } else {
          wipeWidth = wipeLimit;
        }
        if(Math.abs(playerX - Screen.width / 2) < FixedMath.toInt(player.angle)) {
          player.setPosition(FixedMath.fromInt(Screen.width / 2), player.posY);
          return;
        }
        if(playerX > Screen.width / 2) {
          player.setPosition(FixedMath.subtract(player.posX, player.angle), player.posY);
        } else {
          player.setPosition(FixedMath.add(player.angle, player.posX), player.posY);
        }
      case 3:
      case 4:
    }
  }

  /**
   * Loads everything for stageIndex. That covers map layers, the stage's boss and map images, the
   * shared HUD and enemy images, images for the selected plane, and the StageManager stage data.
   * It then builds the HUD frame tables and sprite pools, resets lives to 5, and spawns the
   * player. Stage 7 reuses stage 4's map and pool setup, and stages outside 0..8 get no map
   * layers.
   */
  private void loadLevel() {
    try {
      LayerStack map = new LayerStack();
      if(stageIndex == 0) {
        map.addLayer(GfxUtil.decodeLayer(GfxUtil.openResource("/map/big_level_1_1.bin")));
        map.addLayer(GfxUtil.decodeLayer(GfxUtil.openResource("/map/big_level_1_2.bin")));
      } else if(stageIndex == 1) {
        map.addLayer(GfxUtil.decodeLayer(GfxUtil.openResource("/map/big_level_2_1.bin")));
        map.addLayer(GfxUtil.decodeLayer(GfxUtil.openResource("/map/big_level_2_2.bin")));
      } else if(stageIndex == 2) {
        map.addLayer(GfxUtil.decodeLayer(GfxUtil.openResource("/map/big_level_3_1.bin")));
        map.addLayer(GfxUtil.decodeLayer(GfxUtil.openResource("/map/big_level_3_2.bin")));
      } else if(stageIndex == 3) {
        map.addLayer(GfxUtil.decodeLayer(GfxUtil.openResource("/map/big_level_4_1.bin")));
      } else if(stageIndex == 4 || stageIndex == 7) {
        map.addLayer(GfxUtil.decodeLayer(GfxUtil.openResource("/map/big_level_5_1.bin")));
        map.addLayer(GfxUtil.decodeLayer(GfxUtil.openResource("/map/big_level_5_2.bin")));
      } else if(stageIndex == 5) {
        map.addLayer(GfxUtil.decodeLayer(GfxUtil.openResource("/map/big_level_6_1.bin")));
        map.addLayer(GfxUtil.decodeLayer(GfxUtil.openResource("/map/big_level_6_2.bin")));
      } else if(stageIndex == 6) {
        map.addLayer(GfxUtil.decodeLayer(GfxUtil.openResource("/map/big_level_7_1.bin")));
        map.addLayer(GfxUtil.decodeLayer(GfxUtil.openResource("/map/big_level_7_2.bin")));
      } else if(stageIndex == 8) {
        map.addLayer(GfxUtil.decodeLayer(GfxUtil.openResource("/map/big_level_9_1.bin")));
      }
      // mapHeight is in pixels, derived from the loaded map. For example, 200 cells of 16 px gives
      // 3200.
      GfxUtil.setMap(map);
      mapHeight = map.cellSize * map.height;
      menu = new GameMenuScreen();
      System.gc();
      if(stageIndex == 1) {
        GfxUtil.loadImage("/image/YunShu.bin");
      } else if (stageIndex == 2) {
        GfxUtil.loadImage("/image/boss2.bin");
      } else if(stageIndex == 3) {
        GfxUtil.loadImage("/image/bossgd.bin");
      } else if(stageIndex == 4) {
        GfxUtil.loadImage("/image/boss3.bin");
      } else if(stageIndex == 5) {
        GfxUtil.loadImage("/image/ShaMoBaoLei.bin");
      } else if (stageIndex == 6) {
        GfxUtil.loadImage("/image/bossls.bin");
      } else if(stageIndex == 7) {
        GfxUtil.loadImage("/image/MoRiBoss.bin");
      } else if(stageIndex == 8) {
        GfxUtil.loadImage("/image/bs1.bin");
        GfxUtil.loadImage("/image/bs2.bin");
        GfxUtil.loadImage("/image/bs3.bin");
        GfxUtil.loadImage("/image/bs4.bin");
        GfxUtil.loadImage("/image/sunhui.bin"); 
      }
      GfxUtil.loadImage("/image/bz.bin");
      GfxUtil.loadImage("/image/Enemy-1.bin");
      GfxUtil.loadImage("/image/Enemy-2.bin");
      GfxUtil.loadImage("/image/GameInterface.bin");
      GfxUtil.loadImage("/image/GameInterface_big.bin");
      GfxUtil.loadImage("/image/TouXiang1.bin");
      GfxUtil.loadImage("/image/TouXiang2.bin");
      GfxUtil.loadImage("/image/FlashLaser.bin");
      if(SaveData.selectedPlane == 0) {
        GfxUtil.loadImage("/image/zj1.bin");
      } else if(SaveData.selectedPlane == 1) {
        GfxUtil.loadImage("/image/ShenDun-1.bin");  
        GfxUtil.loadImage("/image/zj2-1.bin");   
      } else if(SaveData.selectedPlane == 2) {
        GfxUtil.loadImage("/image/Phoenix.bin");
      } else if(SaveData.selectedPlane == 3) {
        GfxUtil.loadImage("/image/MoRi.bin");  
      }
      if(stageIndex == 0) {
        GfxUtil.loadImage("/image/map_1_1.bin");
        GfxUtil.loadImage("/image/map_1_2.bin");
        GfxUtil.loadImage("/image/map_1_3.bin");
        GfxUtil.loadImage("/image/cloud.bin");
      } else if(stageIndex == 1) {
        GfxUtil.loadImage("/image/map2.bin");
        GfxUtil.loadImage("/image/cloud.bin");
      } else if (stageIndex == 2) {
        GfxUtil.loadImage("/image/map3.bin");
      } else if(stageIndex == 3) {
        GfxUtil.loadImage("/image/map4.bin");
      } else if(stageIndex == 4 || stageIndex == 7) {
        GfxUtil.loadImage("/image/map5-1.bin");
        GfxUtil.loadImage("/image/map5-2.bin");
      } else if(stageIndex == 5) {
        GfxUtil.loadImage("/image/map6.bin");
      } else if (stageIndex == 6) {
        GfxUtil.loadImage("/image/map7.bin");
      } else if(stageIndex == 8) {
        GfxUtil.loadImage("/image/map9.bin");
        GfxUtil.loadImage("/image/map9-2.bin");  
      }
      GfxUtil.loadImage("/image/renwushibai.bin");
      GfxUtil.loadImage("/image/caidan.bin");
      // Called after the last loadImage and before the shared-frame loaders read from GfxUtil.
      GfxUtil.clearCache();
      MessageBox.loadIcons();
      ActorSprite.loadSharedFrames();
      Enemy.loadSharedFrames();
      // The manager is initialised before any stage data is read. The stage file is numbered from
      // 1, so stageIndex 0 reads /stage_1.bin.
      StageManager.getInstance().init();
      InputStream stream = GfxUtil.openResource("/stage_" + (stageIndex + 1) + ".bin");
      StageManager.getInstance().loadStage(stream);
      if(firstLoad) {
        stream = GfxUtil.openResource("/leader.bin");
        StageManager.getInstance().loadStages(stream);
        firstLoad = false;
      }
      bgLayers = new short[2][];
      bgLayers[0] = GfxUtil.getFrameData(347);
      bgLayers[1] = GfxUtil.getFrameData(346);
      fgLayers = new short[2][];
      fgLayers[0] = GfxUtil.getFrameData(349);
      fgLayers[1] = GfxUtil.getFrameData(348);
      background = GfxUtil.getFrameData(376);
      playerSprite = GfxUtil.getFrameData(378);
      // Each bar's clip rectangle comes from the first hit box parsed from a companion frame.
      // drawWorld() and the level-up frame depend on these boxes.
      playerHitBox = GfxUtil.parseHitBoxes(GfxUtil.getFrameData(377)[0])[0];
      markerSprite = GfxUtil.getFrameData(374);
      markerHitBox = GfxUtil.parseHitBoxes(GfxUtil.getFrameData(375)[0])[0];
      shipFrames = new short[4][];
      shipFrames[0] = GfxUtil.getFrameData(370);
      shipFrames[1] = GfxUtil.getFrameData(371);
      shipFrames[2] = GfxUtil.getFrameData(372);
      shipFrames[3] = GfxUtil.getFrameData(373);
      // The ship is drawn with its top-left one frame-size in from the bottom-right corner, so the
      // first frame's size places every level's ship.
      shipOffsetX = GfxUtil.imageWidth(shipFrames[0][0]);
      shipOffsetY = GfxUtil.imageHeight(shipFrames[0][0]);
      frameWidth = markerHitBox.width;
      frameHeight = markerHitBox.height;
      levelUp = false;
      lifeIcons = GfxUtil.getFrameData(359);
      groundSprite = GfxUtil.getFrameData(358);
      lifeIconWidth = GfxUtil.imageWidth(lifeIcons[0]);
      lifeIconHeight = GfxUtil.imageHeight(lifeIcons[0]);
      // Lives are reset on every load, so a stage always starts with 5 credits, of which 4 appear
      // as icons.
      SaveData.credits = 5;
      if(stageIndex == 0 || stageIndex == 1) {
        // Pool sprites move at scrollSpeed plus fixed-point 5, so they move faster than the map.
        // Each starts at a random spot above the screen, like the respawn path in update().
        enemySpeed = FixedMath.add(scrollSpeed, FixedMath.fromInt(5));
        enemies = new Bubble[5];
        for(int i = 0; i < enemies.length; i++) {
          enemies[i] = new Bubble();
          int x = (random.nextInt() >>> 1) % Screen.width;
          int y = (random.nextInt() >>> 1) % 20 * -50;
          int index = (random.nextInt() >>> 1) % Bubble.frameSets.length;
          enemies[i].init(index, FixedMath.fromInt(x), FixedMath.fromInt(y), enemySpeed);
        }
      } else if (stageIndex == 4 || stageIndex == 7) {
        fighterSpeed = FixedMath.add(scrollSpeed, FixedMath.fromInt(5));
        fighters = new FighterPlane[5];
        for(int i = 0; i < fighters.length; i++) {
          fighters[i] = new FighterPlane();
          int x = (random.nextInt() >>> 1) % Screen.width;
          int y = (random.nextInt() >>> 1) % 20 * -50;
          int index = (random.nextInt() >>> 1) % FighterPlane.types.length;
          fighters[i].init(index, FixedMath.fromInt(x), FixedMath.fromInt(y), fighterSpeed);
        }
      }
      // The player is created only after StageManager.init() and the stage data, because
      // createPlayer() registers it with the manager and clears its bullets.
      createPlayer();
      // The first spawn of a stage starts with no energy, unlike respawns, which start at level 3.
      player.level = 0;
      shotDelayCounter = 0;
      explosionFrames = GfxUtil.getFrameData(304);
      gameState = 0;
      setRunning();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Drops the player and pools and has StageManager and GfxUtil release their state. A later stage
   * has to go through loadLevel() again.
   */
  public final void onExit() {
    player = null;
    StageManager.getInstance().reset();
    GfxUtil.releaseImages();
    GfxUtil.releaseMaps();
    enemies = null;
    fighters = null;
  }

  public final void onPointer(int x, int y) {
  }

  /**
   * Returning to this screen always opens the pause menu instead of resuming play directly.
   */
  public final void onResume() {
    showMainMenu();
  }
}
