/*
 * A full-screen canvas that runs the whole game as a state machine driven by paint. runLoop
 * repaints at most every 100 ms while the canvas is visible. Each paint both draws the current
 * state and advances its timers. Loading is spread over eleven frames by drawLoading, which builds
 * the subsystems on the first run and only resets them afterwards, then switches to playing. Key
 * presses go to the payment screen singleton while it is visible, and otherwise to the menu, the
 * dialog or the player, depending on the state. save and load handle level, lives and high score
 * themselves, then delegate to each subsystem in one fixed order that both methods must share.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends Canvas {
  public final int screenWidth;
  public final int screenHeight;
  public final int gameAreaWidth;
  public final int gameAreaHeight;
  public final int stageEndPositionY;
  /**
   * State codes; paint and keyPressed switch on the same numbers as literals, so they must stay in
   * step, and 2, 4 and 6 name no state.
   */
  private final byte stateMenu;
  private final byte stateStart;
  public final byte statePlaying;
  private final byte stateLevelClear;
  private final byte stateDeathPause;
  private final byte stateGameOver;
  private final byte stateGameOverKeep;
  private final byte stateExit;
  public byte state;
  public int level;
  public int lives;
  public int highScore;
  private boolean soundEnabled;
  private GameMenu menu;
  private MessagePanel dialog;
  public PlayerSprite player;
  public GameLevel stage;
  public BulletManager bullets;
  public HazardManager hazards;
  public EffectManager effects;
  public Scoreboard scoreboard;
  private final Font font;
  /**
   * Frame timer shared by the level-clear, death-pause and game-over states; each resets it when
   * its wait ends.
   */
  private int frameCounter;
  private Image gameOverImage;
  private MusicPlayer music;
  private boolean hasSave;
  /**
   * Index of the next loading step, 0 to 10, advanced once per loading frame.
   */
  private int loadingStep;
  /**
   * True until the first loading run completes; loading steps create their objects only while it
   * is set.
   */
  private boolean firstRun;
  private Image loadingImage;
  private Image runImage;
  /**
   * Set by triggerFlash and cleared after one red frame.
   */
  private boolean flashRed;
  private boolean showDialog;
  /**
   * False between hideNotify and showNotify; runLoop skips repainting while it is false.
   */
  private boolean visible;
  private boolean exitRequested;

  public GameScreen() {
    // The 176 by 220 size matches the full-screen clip that GameUtils restores after drawing.
    this.screenWidth = 176;
    this.screenHeight = 220;
    this.gameAreaWidth = 195;
    this.gameAreaHeight = 197;
    // The floor line: tiles catch an actor at tileY + 3, and the ground is drawn at y 179.
    this.stageEndPositionY = GameLevel.holeY;
    this.stateMenu = 0;
    this.stateStart = 1;
    this.statePlaying = 3;
    this.stateLevelClear = 5;
    this.stateDeathPause = 7;
    this.stateGameOver = 8;
    this.stateGameOverKeep = 9;
    this.stateExit = 10;
    this.font = GameUtils.font;
    this.loadingStep = 0;
    this.flashRed = false;
    this.visible = true;
    this.exitRequested = false;
    this.setFullScreenMode(true);
    this.initMusic();
    this.menu = new GameMenu(this);
    Actor.bind(this);
    this.firstRun = true;
    this.state = this.stateMenu;
  }

  public final void save(DataOutputStream stream) {
    try {
      stream.writeInt(this.level);
      stream.writeInt(this.lives);
      stream.writeInt(this.highScore);
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    // Each subsystem writes its own record to the shared stream, so this order must match load
    // exactly.
    this.player.writeState(stream);
    this.stage.saveState(stream);
    this.hazards.save(stream);
    this.bullets.saveBullets(stream);
    this.effects.save(stream);
    this.scoreboard.save(stream);
  }

  public final void load(DataInputStream stream) {
    try {
      this.level = stream.readInt();
      this.lives = stream.readInt();
      this.highScore = stream.readInt();
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    // A failed header read is only printed, and the subsystem reads below still run on the same
    // stream.
    this.player.readState(stream);
    this.stage.loadState(stream);
    this.hazards.load(stream);
    this.bullets.loadBullets(stream);
    this.effects.load(stream);
    this.scoreboard.load(stream);
  }

  private void initMusic() {
    this.music = new MusicPlayer();
    this.music.open("/start.mid");
    this.music.setLoop(-1);
  }

  /**
   * Music starts and stops only while the menu reports sound enabled, as cached by
   * updateSoundEnabled.
   */
  private final void startMusic() {
    if (!this.soundEnabled) {
      return;
    }

    if (!this.music.isPlaying()) {
      this.music.play();
    }

  }

  private final void stopMusic() {
    if (!this.soundEnabled) {
      return;
    }

    this.music.stop();
  }

  /**
   * startMusic and stopMusic read only this cached value, so it must be called to pick up a change
   * made in the menu.
   */
  private final void updateSoundEnabled() {
    this.soundEnabled = this.menu.isSoundEnabled();
  }

  public void setHasSave(boolean hasSave) {
    // Without a save, a fresh game starts at level 1 with one life and no score; either way, the
    // loading state follows, and step 1 of drawLoading reads the save only when hasSave is true.
    this.hasSave = hasSave;
    if (!this.hasSave) {
      this.lives = 1;
      this.highScore = 0;
      this.level = 1;
    }

    this.state = this.stateStart;
  }

  // 每帧推进一步加载，并绘制进度条
  private void drawLoading(Graphics g, int y) {
    if (this.loadingImage == null) {
      this.loadingImage = GameUtils.loadImage("/images/loading.png");
    }
    if (this.runImage == null) {
      this.runImage = GameUtils.loadImage("/images/run.png");
    }
    this.menu.drawBackground(g);
    // The runner moves with the bar and cycles through three 31-pixel frames: at step 4 it is
    // drawn at x 52 using frame 1 (srcX 31).
    GameUtils.drawImageRegion(g, this.runImage, this.loadingStep * 130 / 10,
        y - 29, 31 * (this.loadingStep % 3), 0, 31, 29);
    GameUtils.drawImageRegion(g, this.loadingImage, 20, y, 0, 3, 132, 21);
    // Bar fill width is loadingStep * 13 of 130 pixels: step 5 fills 65, step 10 fills the whole
    // bar.
    GameUtils.drawImageRegion(g, this.loadingImage, 21, y + 1, 1, 0,
        this.loadingStep * 130 / 10, 3);

    // One step runs per frame; the dialog is built at step 0 because step 10 uses it.
    switch (this.loadingStep) {
    case 0:
      if (this.firstRun) {
        this.dialog = new MessagePanel(this);
      }
      break;
    case 1:
      if (this.hasSave) {
        new SaveManager().loadGame(this);
      }
      break;
    case 2:
      if (this.firstRun) {
        this.stage = new GameLevel(this);
      }
      // The level object is created once but reloaded on every run, using the current level
      // number.
      this.stage.loadLevel();
      break;
    case 3:
      if (this.firstRun) {
        this.player = new PlayerSprite();
      }
      this.player.reset();
      break;
    case 4:
      if (this.firstRun) {
        this.bullets = new BulletManager(this);
      }
      this.bullets.clearBullets();
      break;
    case 5:
      if (this.firstRun) {
        this.hazards = new HazardManager(this);
      }
      this.hazards.buildLevel();
      break;
    case 6:
    default:
      break;
    case 7:
      if (this.firstRun) {
        this.effects = new EffectManager();
      }
      this.effects.clear();
      break;
    case 8:
      this.updateSoundEnabled();
      break;
    case 9:
      if (this.firstRun) {
        this.scoreboard = new Scoreboard(this);
      }
      this.scoreboard.reset();
      break;
    case 10:
      // Set to -1 so the increment below leaves loadingStep at 0 for the next loading run.
      this.loadingStep = -1;
      // A save is deleted once it has been loaded, so it resumes only once; a fresh game shows the
      // dialog in state 3 before play.
      if (this.hasSave) {
        new SaveManager().deleteSave(this);
        this.hasSave = false;
        this.state = this.statePlaying;
      } else {
        this.dialog.setState((byte) 3);
        this.showDialog = true;
        this.state = this.statePlaying;
      }
      this.startMusic();
      // Later loading runs reuse the objects and only reset them.
      this.firstRun = false;
    }

    ++this.loadingStep;
  }

  private void resetObjects() {
    // Resets the same subsystems as loading steps 2 to 9 in one frame, without reading a save or
    // drawing progress.
    this.player.reset();
    this.stage.loadLevel();
    this.bullets.clearBullets();
    this.hazards.buildLevel();
    this.effects.clear();
    this.scoreboard.reset();
  }

  public void paint(Graphics g) {
    // While the payment screen is visible, it replaces all drawing, and no state timer advances.
    if (SmsPayScreen.getInstance().isVisible()) {
      SmsPayScreen.getInstance().drawPayScreen(g);
      return;
    }

    int extent = 0;
    switch (this.state) {
    case 0:
      this.menu.paint(g);
      if (this.showDialog) {
        this.dialog.render(g);
      }
      break;
    case 1:
      this.drawLoading(g, this.screenHeight - 30);
      break;
    case 2:
    case 4:
    case 6:
    default:
      break;
    case 3:
      this.stage.drawBackground(g);
      this.scoreboard.draw(g);
      // The intro dialog applies only to level 1; on later levels it is cleared every frame.
      if (this.level != 1) {
        this.showDialog = false;
      }

      // HazardManager.draw also updates the enemies, so they stand still while the dialog is up.
      if (!this.showDialog) {
        this.hazards.draw(g);
      }

      this.player.render(g);
      this.bullets.renderBullets(g, this.player);
      this.effects.draw(g);
      this.stage.drawHud(g);
      // Game logic runs here inside paint, so it advances once per painted frame.
      this.stage.handleEntity(this.player);
      this.stage.followPlayer(this.player);
      if (this.flashRed) {
        // The flag is cleared before the fill, so the red flash lasts exactly one frame.
        this.flashRed = false;
        g.setColor(16711680);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      }

      if (this.showDialog) {
        this.dialog.render(g);
      }
      if (!SmsPayScreen.getInstance().isVisible())
        SmsPayScreen.getInstance().drawLifeMenu(g);
      break;
    case 5:
      this.stage.drawBackground(g);
      this.scoreboard.draw(g);
      this.hazards.draw(g);
      this.player.render(g);
      this.bullets.renderBullets(g, this.player);
      this.effects.draw(g);
      this.stage.drawHud(g);
      this.stage.handleEntity(this.player);
      g.setColor(16733525);
      g.setFont(this.font);
      g.drawString("恭喜过关", (this.screenWidth - this.font.stringWidth("恭喜过关")) / 2, 100, 0);
      // At runLoop's 100 ms pacing, 25 frames is about 2.5 seconds. frameCounter is reset when
      // the state is left: at the game over below, or by a paid "01" in keyPressed.
      this.frameCounter++;
      if (this.frameCounter > 25) {
        // After levels 1 to 3, the player is asked to pay code "01" for the next level; after
        // level 4 the game ends.
        if (this.level < 4) {
          // The guard avoids setting the code again while the "01" payment screen is already up.
          if (!("01".equals(SmsPayScreen.getInstance().getPayCode()) && SmsPayScreen.getInstance()
              .isVisible())) {
            SmsPayScreen.getInstance().setPayCode("01");
          }
        } else {
          this.frameCounter = 0;
          state = stateGameOver;
        }

      }

      break;
    case 7:
      // The player is not drawn during the death pause.
      this.stage.drawBackground(g);
      this.scoreboard.draw(g);
      this.hazards.draw(g);
      this.bullets.renderBullets(g, this.player);
      this.effects.draw(g);
      this.stage.drawHud(g);
      this.frameCounter++;
      // After 20 frames, about 2 seconds, an out-of-lives player is offered code "07"; otherwise
      // the player respawns and play resumes.
      if (this.frameCounter > 20) {
        if (this.lives <= 0) {
          SmsPayScreen.getInstance().setPayCode("07");
        } else {
          this.player.initialize();
          this.state = this.statePlaying;
        }

        this.frameCounter = 0;
      }
      break;
    case 8:
      if (this.gameOverImage == null) {
        this.gameOverImage = GameUtils.loadImage("/images/over.png");
      }

      // over.png holds two 52-pixel rows: game over uses the top one, and state 9 uses the bottom
      // one over the frozen playfield.
      extent = this.gameOverImage.getWidth();
      GameUtils.drawImageRegion(g, this.gameOverImage,
          (this.screenWidth - extent) / 2, 70, 0, 0, extent, 52);
      this.frameCounter++;
      if (this.frameCounter > 25) {
        this.frameCounter = 0;
        // The image is dropped after use and reloaded the next time a game-over state draws.
        this.gameOverImage = null;
        // 返回主菜单
        this.handleCommand("主菜单");
      }

      break;
    case 9:
      this.stage.drawBackground(g);
      this.scoreboard.draw(g);
      this.hazards.draw(g);
      this.bullets.renderBullets(g, this.player);
      this.effects.draw(g);
      this.stage.drawHud(g);
      this.stage.handleEntity(this.player);
      if (this.gameOverImage == null) {
        this.gameOverImage = GameUtils.loadImage("/images/over.png");
      }

      extent = this.gameOverImage.getWidth();
      GameUtils.drawImageRegion(g, this.gameOverImage,
          (this.screenWidth - extent) / 2, 70, 0, 52, extent, 52);
      this.frameCounter++;
      if (this.frameCounter > 25) {
        this.frameCounter = 0;
        this.gameOverImage = null;
        // 返回主菜单
        this.handleCommand("主菜单");
      }

      break;
    case 10:
      // Setting this flag ends runLoop.
      this.exitRequested = true;
    }

  }

  public final void showLevelClear() {
    this.state = this.stateLevelClear;
  }

  private final void saveHighScore() {
    ScoreStore scoreStore = new ScoreStore();
    int[] scores = scoreStore.getScores();
    // Only slot 4 of the stored scores is compared and replaced, so getScores must return at least
    // five entries.
    if (scores[4] < this.highScore) {
      scores[4] = this.highScore;
      scoreStore.write(scores);
    }

  }

  public void keyPressed(int keyCode) {
    // Keys are mapped first, so all the checks below see digits, #, soft keys or game actions.
    int mappedKey = this.mapKey(keyCode);
    if (SmsPayScreen.getInstance().isVisible()) {
      // A payment is sent only on the left soft key, and it takes effect only when sendPayment
      // reports success: "01" moves to the next level through the loading state, and "07" adds one
      // life.
      if (mappedKey == -6
          && SmsPayScreen.getInstance().sendPayment()) {
        String command = SmsPayScreen.getInstance().getPayCode();
        if (mappedKey == -6) {
          if (command != null && command.equals("01")) {
            this.level++;
            this.state = this.stateStart;
            this.frameCounter = 0;
          } else if (command != null && command.equals("07")) {
            this.lives++;
          }
        }
      }

      // The key is also passed to the payment screen after any payment has been handled.
      SmsPayScreen.getInstance().handleKey(mappedKey);
      // While the pay screen is visible during the death pause, any key press ends the pause: the
      // game-over state if no lives remain, otherwise a respawn.
      if (state == this.stateDeathPause) {
        if (lives <= 0) {
          this.state = this.stateGameOverKeep;
        } else {
          this.player.initialize();
          this.state = this.statePlaying;
          this.frameCounter = 0;
        }
      }

      return;
    }

    switch (this.state) {
    case 0:
      if (this.showDialog) {
        this.showDialog = false;
      } else {
        this.menu.handleKeyPress(mappedKey);
      }
      break;
    case 3:
      // With the dialog up, the first key only dismisses it.
      if (this.showDialog) {
        this.showDialog = false;
      } else {
        switch (mappedKey) {
        case -6:// 左软键（LSK）
          this.handleCommand("游戏菜单");
          break;
        case KEY_NUM7:
            if (!SmsPayScreen.getInstance().isVisible())
              SmsPayScreen.getInstance().handleKey(mappedKey);
            break;
        case KEY_POUND: // # 键保存进度
          this.handleCommand("保存进度");
          break;
        case KEY_NUM9:
        {
          break;
        }
        default:
          this.player.keyPressed(mappedKey);
        }
      }
      break;
    case 6:
    case 8:
    case 9:
    default:
      break;
    case 10:
      this.handleCommand("退出游戏");
      break;
    }

  }

  public void keyReleased(int keyCode) {
    int mappedKey = this.mapKey(keyCode);
    if (this.state == this.statePlaying) {
      this.player.keyReleased(mappedKey);
    }

  }

  private final int mapKey(int keyCode) {
    // Digit keys, # and the two soft keys -6 and -7 pass through unchanged, and every other key
    // becomes its game action; for example, KEY_NUM5 stays 53 instead of becoming FIRE.
    if ((keyCode < KEY_NUM0 || keyCode > KEY_NUM9) && keyCode != KEY_POUND) {
      return keyCode != -6 && keyCode != -7 ? this.getGameAction(keyCode)
          : keyCode;
    } else {
      return keyCode;
    }
  }

  public final void handleCommand(String command) {
    // Commands are matched by exact string, and unknown strings are ignored.
    if (command.equals("主菜单")) {
      this.stopMusic();
      // Only the main-menu command stores the high score; the in-game menu leaves it untouched.
      this.saveHighScore();
      this.state = this.stateMenu;
      this.menu.handleCommand(command);
    } else if (command.equals("游戏菜单")) {
      this.stopMusic();
      this.state = this.stateMenu;
      this.menu.handleCommand(command);
    } else if (command.equals("保存进度")) {
      this.showSaveDialog();
    } else if (command.equals("保存进度返回")) {
      this.showDialog = false;
    } else if (command.equals("新游戏")) {
      this.setHasSave(false);
    } else if (command.equals("继续游戏")) {
      this.updateSoundEnabled();
      this.startMusic();
      this.state = this.statePlaying;
    } else if (command.equals("主角死亡继续")) {
      this.resetObjects();
      this.state = this.statePlaying;
    } else if (command.equals("开始游戏")) {
      this.state = this.statePlaying;
    } else if (command.equals("载入进度")) {
      // hasSave true makes loading step 1 read the saved game.
      this.setHasSave(true);
    } else if (command.equals("游戏结束")) {
      this.state = this.stateGameOverKeep;
    } else if (command.equals("退出游戏")) {
      this.exitRequested = true;
      this.stopMusic();
    }

  }

  public void triggerFlash() {
    this.flashRed = true;
  }

  public void onPlayerDied() {
    // Lives drop only when entering the death pause, so repeated calls during one pause cost a
    // single life.
    if (this.state != this.stateDeathPause) {
      --this.lives;
    }

    this.state = this.stateDeathPause;
  }

  private final void showSaveDialog() {
    // The game is saved at once; the dialog in state 2 then stays until a key press or the
    // "保存进度返回" command hides it.
    new SaveManager().saveGame(this);
    this.dialog.setState((byte) 2);
    this.showDialog = true;
  }

  public void hideNotify() {
    this.pauseForHide();
  }

  public void showNotify() {
    this.resumeFromShow();
  }

  private void pauseForHide() {
    this.visible = false;
    // Leaving play sends the game to the in-game menu, so play does not resume by itself when the
    // canvas is shown again.
    if (this.state == this.statePlaying) {
      this.stopMusic();
      this.player.keyReleased(0);
      if (this.state == this.statePlaying) {
        this.showDialog = false;
        this.handleCommand("游戏菜单");
      }
    }

  }

  private void resumeFromShow() {
    // This covers play that started while the canvas was hidden.
    if (!this.visible && this.state == this.statePlaying) {
      this.showDialog = false;
      this.handleCommand("游戏菜单");
    }

    this.visible = true;
  }

  public boolean runLoop() {
    this.visible = true;

    while (!this.exitRequested) {
      if (this.visible) {
        // Each frame takes at least 100 ms: serviceRepaints waits for paint, then the rest is
        // slept, so a 30 ms paint is followed by a 70 ms sleep.
        long start = System.currentTimeMillis();
        this.repaint();
        this.serviceRepaints();
        long elapsed = System.currentTimeMillis() - start;
        if (elapsed < 100L) {
          try {
            Thread.sleep(100L - elapsed);
          } catch (Exception ex) {}
        }
      }
    }

    // The loop exits only when exitRequested is set, so this returns true.
    return this.exitRequested;
  }
}
