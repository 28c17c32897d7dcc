/*
 * Runs the game screen as a mode-driven state machine: runGameLoop repaints at most about every
 * 100 ms, and paint both draws and advances the current mode, so game logic and mode timers tick
 * once per painted frame. The byte mode selects menu (0), staged loading (1), play (3), win (5),
 * retry pause (7), game-over images (8, 9) and exit (10), and keyPressed and changeScreen move
 * between these modes. While SmsPayScreen is visible it takes over both drawing and key input.
 * Level objects are built during the first loading pass and only reset on later passes, and
 * saveState/loadState stream them in a fixed order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas {

    public final int screenWidth = 176;
    
    public final int screenHeight = 204;
    
    public final int panelWidth = 179;
    
    public final int panelHeight = 181;
    private final byte modeIdle = 0;
    private final byte modeRun = 1;
    public final byte modePlaying = 3;
    private final byte modeWin = 5;
    private final byte modeRetry = 7;
    private final byte modeGameOver = 8;
    private final byte modeEnd = 9;
    private final byte modeQuit = 10;
    /**
     * Current state; paint and keyPressed switch on the literal values rather than on the named
     * constants above.
     */
    public byte mode;
    /**
     * Starts at 1 for a new game; the win screen moves to game over once stage is 4 or more,
     * otherwise a paid "01" code advances it.
     */
    public int stage;
    public int lives;
    public int bestScore;
    private boolean soundEnabled;
    private MenuScreen menu;
    private SaveDialog saveDialog;
    public PlayerSprite hero;
    public GameLevel map;
    public EnemyManager enemies;
    public ItemManager items;
    public EffectManager effects;
    public BulletManager bullets;
    private final Font stageFont = GameUtil.font;
    /**
     * Frame counter shared by modes 5, 7, 8 and 9, which set it back to 0 when they hand over to
     * another mode.
     */
    private int modeTimer;
    private Image gameOverImage;
    private MusicPlayer music;
    /**
     * True when the loading pass should restore a save: step 1 prepares it, and step 10 loads it
     * and clears this flag.
     */
    private boolean loadProgress;
    /**
     * Loading step 0..10, advanced by one per painted frame; step 10 wraps it back to 0 for the
     * next pass.
     */
    private int loadingStep = 0;
    /**
     * True until the first loading pass finishes, so the objects are constructed once and only
     * reset later.
     */
    private boolean initPending;
    private Image loadingImage;
    private Image runnerImage;
    /**
     * Set by flashScreen and cleared by the frame that draws the red fill, so a flash lasts a
     * single frame.
     */
    private boolean flashRed = false;
    /**
     * When set, paint draws saveDialog over the scene and the next key press only clears it.
     */
    private boolean showDialog;
    private boolean hasFocus = true;
    /**
     * Ends runGameLoop; set by mode 10 in paint and by the exit branch of changeScreen.
     */
    private boolean exitRequested = false;

    public GameCanvas() {
        this.setFullScreenMode(true);
        this.initMusic();
        this.menu = new MenuScreen(this);
        Actor.setCanvas(this);
        // Mode 0 shows the menu; initPending makes the first loading pass construct every level
        // object.
        this.initPending = true;
        this.mode = 0;
    }

    /**
     * Writes stage, lives and bestScore, then each component's own state; loadState reads in
     * exactly this order, so reordering either method breaks existing saves. A failed header write
     * is only printed and the component writes still run, and hero, map and the managers must
     * already exist from a loading pass.
     */
    public final void saveState(DataOutputStream out) {
        try {
            out.writeInt(stage);
            out.writeInt(lives);
            out.writeInt(bestScore);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        hero.writeState(out);
        map.saveState(out);
        items.saveState(out);
        enemies.saveState(out);
        effects.saveState(out);
        bullets.saveState(out);
    }

    /**
     * Mirror of saveState; the read order must match the write order field for field.
     */
    public final void loadState(DataInputStream in) {
        try {
            stage = in.readInt();
            lives = in.readInt();
            bestScore = in.readInt();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        hero.readState(in);
        map.loadState(in);
        items.loadState(in);
        enemies.loadState(in);
        effects.loadState(in);
        bullets.loadState(in);
    }

    private void initMusic() {
        music = new MusicPlayer();
        music.load("/start.mid");
        // A loop count of -1 repeats the track until pauseMusic stops it.
        music.setLoopCount(-1);
    }

    /**
     * Does nothing when sound is off or the track is already playing, so it can be called each
     * time play resumes without restarting the music.
     */
    private final void resumeMusic() {
        if (!soundEnabled) {
            return;
        }
        
        if (!music.isPlaying()) {
            music.play();
        }
    }

    private final void pauseMusic() {
        if (!soundEnabled) {
            return;
        }
        
        music.stop();
    }

    /**
     * Copies the menu's sound toggle; this runs at loading step 8 and when play is continued from
     * the menu.
     */
    private final void refreshSoundFlag() {
        soundEnabled = menu.isSoundEnabled();
    }

    /**
     * A new game (false) resets lives to 1, bestScore to 0 and stage to 1; a load (true) keeps
     * them for the save to overwrite. Both start the loading pass in mode 1.
     */
    public void setLoadProgress(boolean flag) {
        this.loadProgress = flag;
        
        if (!flag) {
            lives = 1;
            bestScore = 0;
            stage = 1;
        }
        
        mode = 1;
    }

    /**
     * Draws one frame of the loading screen and does one step of setup per call, so a full pass
     * spans 11 frames, about 1.1 s at the loop's 100 ms pace. h is the bar's top edge; the runner
     * sits 29 pixels above it.
     */
    private void drawLoading(Graphics g, int h) {
        if (loadingImage == null) {
            loadingImage = GameUtil.loadImage("/images/loading.png");
        }
        
        if (runnerImage == null) {
            runnerImage = GameUtil.loadImage("/images/run.png");
        }
        
        menu.drawBackground(g);
        // Runner x and bar width share 130 * step / 10: at step 5 both are 65; the runner frame
        // offset 31 * (step % 3) cycles through 0, 31 and 62.
        GameUtil.drawImageClip(g, runnerImage, (130 * loadingStep) / 10, h - 29, 31 * (loadingStep % 3), 0, 31, 29);
        GameUtil.drawImageClip(g, loadingImage, 20, h, 0, 3, 132, 21);
        GameUtil.drawImageClip(g, loadingImage, 21, h + 1, 1, 0, (130 * loadingStep) / 10, 3);
        
        switch (this.loadingStep) {
            case 0:
                if (initPending) {
                    saveDialog = new SaveDialog(this);
                }
                break;
            case 1:
                if (loadProgress) {
                    new SaveManager().prepareLoad(this);
                }
                break;
            case 2:
                if (initPending) {
                    map = new GameLevel(this);
                }
                // Runs on every pass, so each loading pass rebuilds the level for the current
                // stage.
                map.loadLevel();
                break;
            case 3:
                if (initPending) {
                    hero = new PlayerSprite();
                }
                hero.reset();
                break;
            case 4:
                if (initPending) {
                    enemies = new EnemyManager(this);
                }
                enemies.reset();
                break;
            case 5:
                if (initPending) {
                    items = new ItemManager(this);
                }
                items.reset();
                break;
            case 6:
            default:
                break;
            case 7:
                if (initPending) {
                    effects = new EffectManager();
                }
                effects.reset();
                break;
            case 8:
                refreshSoundFlag();
                break;
            case 9:
                if (initPending) {
                    bullets = new BulletManager(this);
                }
                bullets.reset();
                break;
            case 10:
                // -1 plus the increment below leaves loadingStep at 0, ready for the next pass.
                loadingStep = -1;
                if (loadProgress) {
                    new SaveManager().load(this);
                    loadProgress = false;
                    mode = 3;
                } else {
                    // Without a save to restore, play opens with the type-3 hint dialog; paint
                    // hides it again unless stage is 1.
                    saveDialog.setType((byte) 3);
                    showDialog = true;
                    mode = 3;
                }
                resumeMusic();
                initPending = false;
                break;
        }
        
        ++loadingStep;
    }

    /**
     * Resets the same objects as loading steps 2 to 9 in one call, with no loading animation; they
     * must already have been built by a loading pass.
     */
    private void updateAll() {
        hero.reset();
        map.loadLevel();
        enemies.reset();
        items.reset();
        effects.reset();
        bullets.reset();
    }

    public void paint(Graphics g) {
        // A visible pay screen replaces the whole frame, so no mode draws or advances underneath
        // it.
        if (SmsPayScreen.getInstance().isVisible()) {
            SmsPayScreen.getInstance().drawPayScreen(g);
            return;
        }
        
        switch (mode) {
            case 0:
                menu.paint(g);
                if (showDialog) {
                    saveDialog.draw(g);
                }
                break;
            case 1:
                drawLoading(g, screenHeight - 30);
                break;
            case 2:
            case 4:
            case 6:
            default:
                break;
            case 3:
                map.drawBackground(g);
                bullets.render(g);
                // The hint dialog can only remain on stage 1; on any other stage it is cleared
                // before it is drawn.
                if (stage != 1) {
                    showDialog = false;
                }
                
                if (!showDialog) {
                    items.render(g);
                }
                
                hero.render(g);
                enemies.render(g, hero);
                effects.render(g);
                map.drawHud(g);
                // Map logic runs here after drawing, so entity handling and scrolling advance once
                // per painted frame.
                map.handleEntity(hero);
                map.followPlayer(hero);
                
                if (flashRed) {
                    flashRed = false;
                    g.setColor(0x00FF0000);
                    g.fillRect(0, 0, 176, 204);
                }
                
                if (showDialog) {
                    saveDialog.draw(g);
                }
                
                if (!SmsPayScreen.getInstance().isVisible()) {
                    SmsPayScreen.getInstance().drawLifeMenu(g);
                }
                break;
            // Win: the scene stays drawn with a centred banner while modeTimer counts frames.
            case 5:
                map.drawBackground(g);
                bullets.render(g);
                items.render(g);
                hero.render(g);
                enemies.render(g, hero);
                effects.render(g);
                map.drawHud(g);
                map.handleEntity(hero);
                g.setColor(0xFF5555);
                g.setFont(stageFont);
                g.drawString("\u606d\u559c\u8fc7\u5173", (176 - stageFont.stringWidth("\u606d\u559c\u8fc7\u5173")) / 2, 92, 0);
                ++modeTimer;
                
                // After 25 frames, stage 4 or higher goes to the game-over image; otherwise the
                // "01" pay code is set again on each frame unless that screen is already showing
                // it, and keyPressed moves to the next stage once it is paid.
                if (modeTimer > 25) {
                    if (stage >= 4) {
                        modeTimer = 0;
                        mode = 8;
                        break;
                    }
                    
                    if ("01".equals(SmsPayScreen.getInstance().getPayCode()) && SmsPayScreen.getInstance().isVisible()) {
                        break;
                    }
                    
                    SmsPayScreen.getInstance().setPayCode("01");
                }
                break;
            // Retry pause after loseLife: the scene is drawn without the hero for 20 frames.
            case 7:
                map.drawBackground(g);
                bullets.render(g);
                items.render(g);
                enemies.render(g, hero);
                effects.render(g);
                map.drawHud(g);
                ++modeTimer;
                
                if (modeTimer > 20) {
                    if (lives <= 0) {
                        SmsPayScreen.getInstance().setPayCode("07");
                    } else {
                        hero.initialize();
                        mode = 3;
                    }
                    
                    // The timer resets in both branches, so with no lives left the "07" code is
                    // set again every 21 frames until keyPressed handles it.
                    modeTimer = 0;
                }
                break;
            case 8:
                if (gameOverImage == null) {
                    gameOverImage = GameUtil.loadImage("/images/over.png");
                }
                
                // Mode 8 shows the top 52-pixel band of over.png on an otherwise empty frame.
                GameUtil.drawImageClip(g, gameOverImage, (176 - gameOverImage.getWidth()) / 2, 70, 0, 0, gameOverImage.getWidth(), 52);
                ++modeTimer;
                
                if (modeTimer > 25) {
                    modeTimer = 0;
                    // Dropping the image lets mode 9 and later runs reload it.
                    gameOverImage = null;
                    changeScreen("\u4e3b\u83dc\u5355");
                }
                break;
            case 9:
                map.drawBackground(g);
                bullets.render(g);
                items.render(g);
                enemies.render(g, hero);
                effects.render(g);
                map.drawHud(g);
                map.handleEntity(hero);
                
                if (gameOverImage == null) {
                    gameOverImage = GameUtil.loadImage("/images/over.png");
                }
                
                // Mode 9 shows the second 52-pixel band (rows 52 to 103) of over.png over the
                // frozen scene.
                GameUtil.drawImageClip(g, gameOverImage, (176 - gameOverImage.getWidth()) / 2, 70, 0, 52, gameOverImage.getWidth(), 52);
                ++modeTimer;
                
                if (modeTimer > 25) {
                    modeTimer = 0;
                    gameOverImage = null;
                    changeScreen("\u4e3b\u83dc\u5355");
                }
                break;
            case 10:
                exitRequested = true;
                break;
        }
    }

    public final void startWinScreen() {
        mode = 5;
    }

    // Puts the current score into the last high-score slot if it is higher.
    private final void initMusicState() {
        // Example: with bestScore 450 and slot 4 holding 300, slot 4 becomes 450 and is saved;
        // with bestScore 200 nothing is written. loadScores must return at least five entries.
        HighScoreStore highScoreStore = new HighScoreStore();
        int[] highScores = highScoreStore.loadScores();
        
        if (highScores[4] < bestScore) {
            highScores[4] = bestScore;
            highScoreStore.saveScores(highScores);
        }
    }

    public void keyPressed(int keyCode) {
        int gameKeyCode = this.toGameAction(keyCode);
        
        if (SmsPayScreen.getInstance().isVisible()) {
            // Key 21 with a successful sendPayment: code "01" starts loading the next stage, code
            // "07" adds a life.
            if (gameKeyCode == 21) {
                if (SmsPayScreen.getInstance().sendPayment()) {
                    String payCode = SmsPayScreen.getInstance().getPayCode();
                    
                    if (gameKeyCode == 21) {
                        if (payCode != null && payCode.equals("01")) {
                            ++stage;
                            mode = 1;
                            modeTimer = 0;
                        } else if (payCode != null && payCode.equals("07")) {
                            ++lives;
                        }
                    }
                }
            }
            
            SmsPayScreen.getInstance().handleKey(gameKeyCode);
            
            // A pay screen opened from the retry pause ends that pause straight away: to mode 9
            // with no lives left, otherwise back into play.
            if (mode == 7) {
                if (lives <= 0) {
                    mode = 9;
                } else {
                    hero.initialize();
                    mode = 3;
                    modeTimer = 0;
                }
            }
        } else {
            switch (this.mode) {
                case 0:
                    if (showDialog) {
                        showDialog = false;
                    } else {
                        menu.handleKey(gameKeyCode);
                    }
                    break;
                case 3:
                    // With a dialog up, the key only dismisses it and goes no further.
                    if (showDialog) {
                        showDialog = false;
                    } else {
                        switch (gameKeyCode) {
                            default:
                                hero.keyPressed(gameKeyCode);
                                break;
                            // 21 is the soft key (see toGameAction), 35 is '#', and 55 and 57 are
                            // the '7' and '9' digit keys in ASCII.
                            case 21:
                                this.changeScreen("\u6e38\u620f\u83dc\u5355");
                                break;
                            case 35:
                                this.changeScreen("\u4fdd\u5b58\u8fdb\u5ea6");
                                break;
                            case 55:
                                if (!SmsPayScreen.getInstance().isVisible()) {
                                    SmsPayScreen.getInstance().handleKey(gameKeyCode);
                                }
                                break;
                            case 57:
                                break;
                        }
                    }
                    break;
                case 10:
                    this.changeScreen("\u9000\u51fa\u6e38\u620f");
                    break;
            }
        }
    }

    public void keyReleased(int keyCode) {
        int gameKeyCode = this.toGameAction(keyCode);
        
        // Releases reach the hero only during play; other modes ignore them.
        if (mode == 3) {
            hero.keyReleased(gameKeyCode);
        }
    }

    // Digit keys and '#' pass through unchanged; soft keys 21/22 keep their absolute code.
    private final int toGameAction(int keyCode) {
        // Example: -21 becomes 21 and 50 stays 50, while other codes, such as the arrow keys,
        // become Canvas game actions like UP or FIRE.
        return (keyCode >= 48 && keyCode <= 57 || keyCode == 35) ? keyCode : (Math.abs(keyCode) != 21 && Math.abs(keyCode) != 22 ? this.getGameAction(keyCode) : Math.abs(keyCode));
    }

    /**
     * Dispatches on the command strings used by this class and the menu, and the first matching
     * branch wins. Branches that lead to the menu pause the music and set mode 0 before telling
     * the menu which page to show.
     */
    public final void changeScreen(String screenName) {
        if (screenName.equals("\u4e3b\u83dc\u5355")) {
            this.pauseMusic();
            // Only this branch records the score into the high-score slot before the menu opens.
            this.initMusicState();
            mode = 0;
            menu.handleAction("\u4e3b\u83dc\u5355");
        } else if (screenName.equals("\u6e38\u620f\u83dc\u5355")) {
            this.pauseMusic();
            mode = 0;
            menu.handleAction("\u6e38\u620f\u83dc\u5355");
        } else if (screenName.equals("\u4fdd\u5b58\u8fdb\u5ea6")) {
            this.showSaveDialog();
        } else if (screenName.equals("\u4fdd\u5b58\u8fdb\u5ea6\u8fd4\u56de")) {
            showDialog = false;
        } else if (screenName.equals("\u65b0\u6e38\u620f")) {
            this.setLoadProgress(false);
        } else if (screenName.equals("\u7ee7\u7eed\u6e38\u620f")) {
            // Resumes play with the existing objects and no loading pass.
            this.refreshSoundFlag();
            this.resumeMusic();
            mode = 3;
        } else if (screenName.equals("\u4e3b\u89d2\u6b7b\u4ea1\u7ee7\u7eed")) {
            // Resets every object and reloads the level in place, then resumes play.
            this.updateAll();
            mode = 3;
        } else if (screenName.equals("\u5f00\u59cb\u6e38\u620f")) {
            mode = 3;
        } else if (screenName.equals("\u4fdd\u5b58\u8fdb\u5ea6")) {
            this.showSaveDialog();
        } else if (screenName.equals("\u8f7d\u5165\u8fdb\u5ea6")) {
            this.setLoadProgress(true);
        } else if (screenName.equals("\u6e38\u620f\u7ed3\u675f")) {
            mode = 9;
        } else if (screenName.equals("\u9000\u51fa\u6e38\u620f")) {
            // runGameLoop checks this flag and ends after the current frame.
            exitRequested = true;
            this.pauseMusic();
        }
    }

    public void flashScreen() {
        flashRed = true;
    }

    /**
     * The life is taken only on entering mode 7, so repeated calls during the pause cost one life:
     * lives 2 becomes 1, and a second call leaves it at 1.
     */
    public void loseLife() {
        if (mode != 7) {
            --lives;
        }
        
        mode = 7;
    }

    /**
     * Writes the save at once and then shows the confirmation image; any key dismisses it.
     */
    private final void showSaveDialog() {
        new SaveManager().save(this);
        saveDialog.setType((byte) 2);
        showDialog = true;
    }

    public void hideNotify() {
        pauseOnHide();
    }

    public void showNotify() {
        resumeOnShow();
    }

    /**
     * Leaving play while hidden sends the game to the menu, so nothing runs unattended.
     */
    private void pauseOnHide() {
        hasFocus = false;
        
        if (mode == 3) {
            pauseMusic();
            hero.keyReleased(0);
            if (mode == 3) {
                showDialog = false;
                changeScreen("\u6e38\u620f\u83dc\u5355");
            }
        }
    }

    private void resumeOnShow() {
        // Covers a hide that happened outside play and a return to play before the app is shown
        // again.
        if (!hasFocus && mode == 3) {
            showDialog = false;
            changeScreen("\u6e38\u620f\u83dc\u5355");
        }
        hasFocus = true;
    }

    /**
     * Runs until exitRequested is set and then returns true. Each iteration paints one frame
     * synchronously and sleeps for the rest of 100 ms: a 30 ms frame sleeps 70 ms, and a frame of
     * 100 ms or more doesn't sleep.
     */
    public boolean runGameLoop() {
        hasFocus = true;
        
        while (!exitRequested) {
            // No frame is painted while focus is lost, so all mode timers stop.
            if (!hasFocus) {
                continue;
            }
            
            long startTime = System.currentTimeMillis();
            repaint();
            serviceRepaints();
            long elapsedTime = System.currentTimeMillis() - startTime;
            
            if (elapsedTime < 100L) {
                try {
                    Thread.sleep(100L - elapsedTime);
                } catch (Exception ex) {
                }
            }
        }
        
        return exitRequested;
    }
}
