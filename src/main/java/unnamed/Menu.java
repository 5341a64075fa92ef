/*
 * Runs the title menus (main list, help text, plane choice, stage map and results), all drawn by
 * one GameMenuScreen. A page change takes two steps: go stores the next page and starts the menu's
 * slide, and update opens that page once the menu reaches state 3, or starts a LevelScreen for
 * START. While a Dialog is shown it takes every key and pointer event; otherwise input counts only
 * in menu state 1. run builds the menu after loading its image pack, and draw and input need that
 * menu.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import prisabex.PrisaBexMidlet;

public final class Menu extends ThreadedScreen {
  static final int MAIN = 0;
  private static final int HELP = 1;
  private static final int PLANES = 2;
  private static final int STAGES = 3;
  /**
   * START is only a target for go; update handles it by leaving for the chosen stage.
   */
  private static final int START = 4;
  static final int RESULTS = 11;

  private GameMenuScreen menu;
  private int page;
  /**
   * Page to open when the current slide ends.
   */
  private int nextPage;
  private int stage;
  /**
   * True when the main menu chose new game, so choosing a plane also calls startNewGame(0).
   */
  private boolean newGame;
  private Dialog dialog;
  /**
   * Set while the shown dialog is the purchase offer, so the -6 key buys instead of doing nothing.
   */
  private boolean offer;
  /**
   * Width in pixels of the bottom-corner tap zones that act like keys -6 and -7.
   */
  private int margin = 50;

  private String newGameLabel = "开始游戏";
  private String continueLabel = "继续游戏";

  public Menu(int page) {
    this.page = page;
  }

  private void open(int page) {
    this.page = page;
    switch(page) {
      case MAIN:
        // Without a save the continue item is left out, so the list has 5 items instead of 6 and i
        // lands on the last index for the exit label.
        String[] items = new String[SaveData.saveLoaded ? 6 : 5];
        int i = 0;
        items[i++] = newGameLabel;
        if(SaveData.saveLoaded) items[i++] = continueLabel;
        items[i++] = LevelScreen.soundLabels[SaveData.isMusicOn() ? 1 : 0];
        items[i++] = LevelScreen.autoFireLabels[SaveData.autoFire ? 1 : 0];
        items[i++] = LevelScreen.helpLabel;
        items[i] = LevelScreen.exitLabel;
        menu.showLabelList(null, items, true, GfxUtil.loadImage(276), GfxUtil.loadImage(277));
        break;
      case HELP:
        menu.showText(GfxUtil.loadImage(287), LevelScreen.helpText);
        break;
      case PLANES:
        menu.showCategories();
        break;
      case STAGES:
        menu.showStageMap();
        break;
      case RESULTS:
        menu.showStats();
    }
  }

  private void go(int page) {
    nextPage = page;
    menu.startSlide();
  }

  private void select() {
    int sel = menu.getSelection();
    switch(page) {
      case MAIN:
        // Maps a list index to the 6-item numbering. Without a save, index 1 (sound) becomes case
        // 2, and help at index 3 becomes case 4.
        if(!SaveData.saveLoaded && sel > 0) sel++;
        switch(sel) {
          case 0:
          case 1:
            // Both new game and continue go to the plane page; only the flag differs.
            newGame = sel == 0;
            go(PLANES);
            break;
          case 2:
            if(SaveData.isMusicOn()) {
              SaveData.stopMusic();
            } else {
              SaveData.playMusic();
            }
            // Relabels the item in place, so the toggle needs no page change.
            menu.setItemLabel(menu.getSelection(), LevelScreen.soundLabels[SaveData.isMusicOn() ? 1 : 0]);
            break;
          case 3:
            SaveData.autoFire = !SaveData.autoFire;
            menu.setItemLabel(menu.getSelection(), LevelScreen.autoFireLabels[SaveData.autoFire ? 1 : 0]);
            break;
          case 4:
            go(HELP);
            break;
          case 5:
            PrisaBexMidlet.exit();
        }
        break;
      case PLANES:
        int plane = menu.getActiveIndex();
        // An unlocked plane becomes the selection; a locked one shows the purchase offer instead,
        // and -6 on it later calls unlockPlane.
        if(SaveData.planeUnlocked[plane]) {
          SaveData.setSelectedPlane(plane);
          if(newGame) SaveData.startNewGame(0);
          go(STAGES);
        } else {
          dialog = new Dialog(SaveData.planeNames[plane] + "未激活，通过" + SaveData.levelLabels[plane - 1] + "关卡后激活，是否立即购买？", LevelScreen.buyLabel, LevelScreen.backLabel);
          offer = true;
        }
        break;
      case STAGES:
        stage = menu.getActiveIndex();
        go(START);
        break;
      case RESULTS:
        // A pending SaveData dialog, such as an unlock notice, is shown once and cleared; closing
        // it with -7 then goes on to the stage map.
        if(SaveData.dialog != null) {
          dialog = SaveData.dialog;
          SaveData.dialog = null;
        } else {
          go(STAGES);
        }
    }
  }

  public final void draw(Graphics g) {
    // The clip is reset and the screen filled black first, then the menu and its backdrop are
    // painted, and the dialog comes last so it draws on top.
    g.setClip(0, 0, Screen.width, Screen.height);
    g.setColor(0);
    g.fillRect(0, 0, Screen.width, Screen.height);
    menu.paint(g);
    menu.paintBackdrop(g);
    if(dialog != null) dialog.draw(g);
  }

  public final void update() {
    menu.update();
    // State 3 marks the end of the slide started by go.
    if(menu.state == 3) {
      if(nextPage == START) {
        Screen.setScreen(new LevelScreen(stage));
      } else {
        open(nextPage);
      }
    }
  }

  public final void onKeyPressed(int code) {
    if(dialog != null) {
      // -6 is the code that the left dialog button and the bottom-left corner send. During the
      // offer it tries the purchase and replaces the dialog with the result, which can then only
      // be closed.
      if(code == -6 && offer) {
        offer = false;
        int plane = menu.getActiveIndex();
        if(SaveData.unlockPlane(plane)) {
          dialog = new Dialog(SaveData.planeNames[plane] + "已被激活，现在可以选择该战机作战！", null, LevelScreen.backLabel);
        } else {
          dialog = new Dialog(LevelScreen.purchaseFailMessage, null, LevelScreen.backLabel);
        }
      } else if(code == -7) {
        dialog = null;
        offer = false;
        if(page == RESULTS) go(STAGES);
      }
      return;
    }
    // Input is ignored while the menu is sliding or not yet ready.
    if(menu.state != 1) return;
    // Each number key is paired with a negative code that is handled the same way.
    if(code == Canvas.KEY_NUM2 || code == -1) {
      menu.moveUp();
    } else if(code == Canvas.KEY_NUM8 || code == -2) {
      menu.moveDown();
    } else if(code == Canvas.KEY_NUM4 || code == -3) {
      menu.prevCategory();
    } else if(code == Canvas.KEY_NUM6 || code == -4) {
      menu.nextCategory();
    } else if(code == -6 || code == -5 || code == Canvas.KEY_NUM5) {
      select();
    } else if(code == -7) {
      // Back steps up one level; on the results page it acts as select, so a pending notice still
      // shows.
      if(page == HELP || page == PLANES) {
        go(MAIN);
      } else if(page == STAGES) {
        go(PLANES);
      } else if(page == RESULTS) {
        select();
      }
    }
  }

  public final void onKeyReleased() {
  }

  public final void onPointer(int x, int y) {
    if(dialog != null) {
      int button = dialog.hitTest(x, y);
      if(button == Dialog.buttonLeft) {
        onKeyPressed(-6);
      } else if(button == Dialog.buttonRight) {
        onKeyPressed(-7);
      }
      return;
    }
    if(menu.state != 1) return;
    // The bottom corners act as keys. On a 240x320 screen, y >= 270 with x <= 50 gives -6, and
    // with x >= 190 gives -7.
    if(y >= Screen.height - margin && (x <= margin || x >= Screen.width - margin)) {
      onKeyPressed(x <= margin ? -6 : -7);
    } else if(page == MAIN) {
      if(menu.hitItem(x, y) != -1) select();
    } else if(page == HELP) {
      if(y < Screen.height / 2) {
        menu.moveUp();
      } else {
        menu.moveDown();
      }
    } else if(page == PLANES) {
      int arrow = menu.hitArrow(x, y);
      if(arrow == GameMenuScreen.HIT_LEFT) {
        menu.prevCategory();
      } else if(arrow == GameMenuScreen.HIT_RIGHT) {
        menu.nextCategory();
      } else {
        menu.hitOption(x, y);
      }
    } else if(page == STAGES) {
      // The active index is read before hitStage, so a tap starts a stage only when it lands on
      // the stage already active.
      int active = menu.getActiveIndex();
      if(menu.hitStage(x, y) == active) select();
    } else {
      // On the results page any other tap selects.
      select();
    }
  }

  public final void onExit() {
    menu = null;
    dialog = null;
    // Frees the menu's images on leaving.
    GfxUtil.releaseImages();
  }

  public final void onResume() {
  }

  public final void run() {
    // clearCache resets the progress count that this single pack load raised. setRunning comes
    // after the menu is built and the page opened.
    GfxUtil.loadImage("/image/caidan.bin");
    GfxUtil.clearCache();
    menu = new GameMenuScreen();
    open(page);
    LoadingScreen.setProgress(100);
    setRunning();
  }
}
