/*
 * Runs the menu layer of a 176×204 game screen as a small state machine held in the integer state:
 * a splash screen, the main menu, the in-game menu, the sound setting, a help section, a
 * high-score list and a set of info pages. The owner calls paint to draw the current state and
 * handleKey to move a cursor, confirm or go back. Settings and help are shared by both menus, and
 * savedState records which menu to return to. Choices that leave the menu layer go through
 * handleAction, which passes them to GameCanvas.changeScreen; two action strings are handled here
 * and only change this screen's state.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen {
    /**
     * The state constants are final fields with constant initializers, which makes them
     * compile-time constants; the case labels in paint and handleKey depend on that.
     */
    private final byte stateSplash = 1;
    private final byte stateMainMenu = 2;
    private final byte stateSetting = 3;
    private final byte stateHelp = 4;
    private final byte stateGameMenu = 5;
    private final byte stateRecords = 6;
    private final byte stateStory = 7;
    /**
     * Starts at the splash state; no code in this class ever sets it back to splash.
     */
    private int state = 1;
    /**
     * Main menu and game menu share this cursor; handleAction resets it to 0 whenever one of those
     * menus is entered from outside.
     */
    private int selectedIndex;
    private Image splashImage;
    /**
     * Fixed screen size used to centre images and text and to space the score rows.
     */
    private final int screenWidth = 176;
    private final int screenHeight = 204;
    
    
    private final Font font = GameUtil.font;
    private boolean hasSaveData;
    /**
     * Cleared after a save from the game menu and set again only when the game-menu action is
     * handled.
     */
    private boolean canContinue = true;
    /**
     * The choice shown while the setting panel is open (0 means sound off, 1 means on); it only
     * affects soundEnabled once it is confirmed.
     */
    private int soundSelection = 1;
    private boolean soundEnabled = true;
    private boolean inDetail = false;
    private int helpPage = 0;
    
   
    private final String[] controlHelpText = { "T菜单操作", "上/下键：移动光标", "左软键/确定键：确定", "右软键：返回", "T游戏操作", "4/左键：左移主角", "6/右键：右移主角", "2/上键：主角跳起", "1键：主角向左跳", "3键：主角向右跳", "5/确定键：攻击", "0键：必杀攻击", "左软键：调出菜单" };
    private final String[] storyText = { "屠戮之夜，大魔王斯", "拉率领手下魔族血洗", "龙神之都，久未战事", "的龙族士兵在嗜血的", "魔族面前是如此脆弱", "不堪，龙都顷刻危矣。", "老龙王眼见龙都城不", "保，为了延续龙族最", "后的血脉，命亲信龙", "骑团长护送小龙子杀", "出重围……光阴似箭，", "一晃十五年过去了，", "在龙骑长的调教下，", "小龙已经成为了一个", "英武精悍的小龙侠。", "昔日的龙城早以不复", "存在，龙城的废墟上", "耸立着魔王斯拉的宫", "殿，身为龙族最后的", "血脉，小龙背负着复", "仇的使命。" };
    private final String[] gameHelpText = { "本游戏以动作为主，", "游戏中玩家控制小龙，", "玩家需要很巧妙的躲", "避陷阱。以吐出火球", "来消灭敌人。当小龙", "的头像为红色的时候", "就可以使用威力强大", "的必杀攻击。游戏中", "有回血和将命的道具。", "直到小龙到达迷宫最", "上层的路标时过关。", "在第四关最上层有最", "终BOSS，击败它游", "戏通关。" };
    private final String[] itemTips = { "果实：奖励一条生命", "药水：恢复血60%" };
    private final String pressAnyKeyHint = "请按任意键继续";
    /**
     * Page within the open help topic; one counter serves all topics and is reset to 0 each time a
     * topic is opened.
     */
    private int subIndex = 0;
    private final int lineHeight = 30;
    private int storyPage = 0;

    private GameCanvas listener;
    /**
     * Menu state to return to from settings or help, so both menus can share those panels.
     */
    private int savedState;
    private Image gameImage, helpImage, settingImage, flagImage, menuBackground, menuImage, cursorImage;
    /**
     * Stays null until loadRankings runs; handleKey calls it just before switching to the records
     * state.
     */
    private int[] rankings;
    private int frameCounter = 0;

    /**
     * Loads all menu images up front, then reads whether a save exists so the main menu knows if
     * the load entry can be reached.
     */
    public MenuScreen(GameCanvas listener) {
        this.listener = listener;

        gameImage = GameUtil.loadImage("/images/game.png");
        splashImage = GameUtil.loadImage("/images/splash.png");
        settingImage = GameUtil.loadImage("/images/set.png");
        helpImage = GameUtil.loadImage("/images/help.png");
        flagImage = GameUtil.loadImage("/images/flag.png");
        menuBackground = GameUtil.loadImage("/images/menuBack.png");
        menuImage = GameUtil.loadImage("/images/menu.png");
        cursorImage = GameUtil.loadImage("/images/caidan.png");

        checkSaveData();
    }

  
    /**
     * Asks SaveManager again on each call, so the result reflects saves made since the constructor
     * ran.
     */
    private void checkSaveData() {
        hasSaveData = new SaveManager().hasSaveData();
    }


    /**
     * Repaints the whole background first, so every panel that calls this starts from a clean
     * screen. The third argument is the row pitch: the flag is placed at y + pitch × index + 1.
     */
    private void drawFlagCursor(Graphics g,int x,int y,int width,int height,int selectedIndex){
        drawBackground(g);
        // Example: main menu at y = 20 with index 3 puts the flag at 20 + 63 + 1 = 84, three
        // pixels above the row drawn at 87.
        g.drawImage(flagImage,x-2,y+width*selectedIndex+1,0);
        
    }


    public final void drawBackground(Graphics g) {
        g.drawImage(menuBackground, 0, 0, 0);
        
    }

    /**
     * Both icons come from one strip of two 17×17 frames: the left frame marks the confirm key
     * (bottom-left corner) and the right frame marks back (bottom-right).
     */
    private void drawLeftIcon(Graphics g) {
        GameUtil.drawImageClip(g, cursorImage, 5, 184, 0, 0, 17, 17);
    }

    private void drawRightIcon(Graphics g) {
        GameUtil.drawImageClip(g, cursorImage, 154, 184, 17, 0, 17, 17);
        
    }

   
    /**
     * Main menu with seven rows. Only the confirm icon is drawn, because back does nothing in this
     * state.
     */
    private void drawMenuBox(Graphics g, int x, int y) {
        
        drawFlagCursor(g, x, y, 21, 7,selectedIndex);
        for (int i = 0; i < 7; i++) {
            // Row i is a slice 18 px tall cut from menuImage at source y = i × 18. It is drawn at
            // y + i × 21 + 4, leaving 3 px between rows.
            GameUtil.drawImageClip(g, menuImage, x, y + i * 21 + 4, 0, i * 18, menuImage.getWidth(), 18);
        }

        g.setColor(0xFF0000);
        drawLeftIcon(g);
        
    }

   
    /**
     * Same layout as the main menu, but with six slices taken from gameImage.
     */
    private void drawGameMenuPanel(Graphics g, int x, int y) {
        drawFlagCursor(g, x, y, 21, 6, selectedIndex);
        for (int i = 0; i < 6; i++) {
            GameUtil.drawImageClip(g, gameImage, x, y + i * 21 + 4, 0, i * 18, gameImage.getWidth(), 18);
        }

        g.setColor(0xFF0000);
        drawLeftIcon(g);
        
    }

    /**
     * Two rows spaced 25 px apart; the flag follows soundSelection rather than selectedIndex.
     */
    private void drawSettingPanel(Graphics g, int x, int y) {
        drawFlagCursor(g, x, y, 25, 2, soundSelection);
        for (int i = 0; i < 2; i++) {
            GameUtil.drawImageClip(g, settingImage, x, y + i * 25 + 4, 0, i * 18, settingImage.getWidth(), 18);
        }

        g.setColor(0xFF0000);
        drawLeftIcon(g);
        drawRightIcon(g);
      
    }

    /**
     * While inDetail is false, shows the topic list; otherwise shows the topic chosen by helpPage.
     */
    private void drawHelp(Graphics g) {
        if (!inDetail) {
            // Centres the panel image, then raises it 10 px.
            int x = (screenWidth - helpImage.getWidth()) / 2;
            int y = (screenHeight - helpImage.getHeight()) / 2 - 10;
            
            drawHelpPanel(g, x, y);
        } else {
            drawBackground(g);
            // Topic 3 (item tips) has a single page, so subIndex is not used for it.
            switch (helpPage) {
                case 0:
                    drawStory(g);
                    break;
                case 1:
                    drawGameHelp(g);
                    break;
                case 2:
                    drawControlHelp(g);
                    break;
                case 3:
                    drawGameTips(g);
                    break;
            }
        }
    }

    /**
     * Help slices are 19 px tall rather than 18 px, and the flag tracks helpPage.
     */
    private void drawHelpPanel(Graphics g, int x, int y) {
        drawFlagCursor(g, x, y, 21, 4, helpPage);
        for (int i = 0; i < 4; i++) {
            GameUtil.drawImageClip(g, helpImage, x, y + i * 21 + 4, 0, i * 19, helpImage.getWidth(), 19);
        }
        g.setColor(0xFF0000);
        drawLeftIcon(g);
        drawRightIcon(g);
    }

    private void drawGameTips(Graphics g) {
        drawBackground(g);
        GameUtil.drawTextLines(g, itemTips, 0, 7, 30);
        g.setColor(0xFF0000);
        drawRightIcon(g);
    }

    /**
     * The story has 21 lines, shown as three windows of seven lines selected by subIndex 0, 1 and
     * 2.
     */
    private void drawStory(Graphics g) {
        drawBackground(g);
        switch (subIndex) {
            case 0:
                GameUtil.drawTextLines(g, storyText, 0, 7, 30);
                break;
            case 1:
                GameUtil.drawTextLines(g, storyText, 7, 14, 30);
                break;
            case 2:
                GameUtil.drawTextLines(g, storyText, 14, 21, 30);
                break;
        }
        g.setColor(0xFF0000);
        drawRightIcon(g);
        
    }

    /**
     * Two pages selected by subIndex; handleKey limits subIndex to 0 or 1 for this topic.
     */
    private void drawGameHelp(Graphics g) {
        drawBackground(g);
        switch (subIndex) {
            case 0:
                GameUtil.drawTextLines(g, gameHelpText, 0, 7, 30);
                break;
            case 1:
                GameUtil.drawTextLines(g, gameHelpText, 7, 14, 30);
                break;
        }
        g.setColor(0xFF0000);
        drawRightIcon(g);
        
    }

    private void drawControlHelp(Graphics g) {
        drawBackground(g);
        switch (subIndex) {
            case 0:
                GameUtil.drawTextLines(g, controlHelpText, 0, 7, 30);
                break;
            case 1:
                GameUtil.drawTextLines(g, controlHelpText, 7, 14, 30);
                break;
        }
        g.setColor(0xFF0000);
        drawRightIcon(g);
        
    }

    /**
     * Reads a fresh copy of the scores each time the records screen is opened.
     */
    private void loadRankings() {
        HighScoreStore store = new HighScoreStore();
        rankings = store.load();
    }

    /**
     * Draws the rank numbers on the left at x and the scores right-aligned against the same margin
     * on the right.
     */
    private final void drawRankings(Graphics g, int x, int startY, int colWidth) {
        drawBackground(g);
        g.setColor(0xFF5555);

        // With startY = 30: (204 − 60) / 5 = 28 px between rows, using integer division.
        int spacing = (screenHeight - 2 * startY) / 5;
        g.setFont(font);

        for (int i = 0; i < rankings.length; i++) {
            String scoreStr = Integer.toString(rankings[i]);
            int scoreWidth = font.stringWidth(scoreStr);

            g.drawString("" + (i + 1) + ".", x, startY + spacing * i, 0);
            // A score 30 px wide ends at 176 − 25 − 30 = 121, so its right edge sits 25 px from
            // the screen edge.
            g.drawString(Integer.toString(rankings[i]), screenWidth - x - scoreWidth, startY + spacing * i, 0);
        }

        g.setColor(0xFF0000);
        drawRightIcon(g);
       
    }

    /**
     * Draws only the current state. Every branch except the splash begins by covering the whole
     * screen with the background image.
     */
    public void paint(Graphics g) {
        switch (state) {
            case stateSplash: {
                g.setColor(0xFFFFFF); 
                g.fillRect(0, 0, screenWidth, screenHeight);

                // The splash screen is filled white and the image is centred on it.
                int imgX = (screenWidth - splashImage.getWidth()) / 2;
                int imgY = (screenHeight - splashImage.getHeight()) / 2;
                g.drawImage(splashImage, imgX, imgY, 0);
                
                // the hint blinks: hidden for 2 of every 10 frames
                frameCounter++;
                if (frameCounter % 10 >= 2) {
                    g.setColor(0xFF5555);
                    int hintX = (screenWidth - font.stringWidth(pressAnyKeyHint)) / 2;
                    // Places the hint 5 px above the bottom edge of the screen.
                    int hintY = 204 - font.getHeight() - 5;
                    g.drawString(pressAnyKeyHint, hintX, hintY, 0);
                }
                break;
            }
            case stateMainMenu:
                // The main menu is centred horizontally at y = 20; the game menu below uses y =
                // 40.
                drawMenuBox(g, (screenWidth - menuImage.getWidth()) / 2, 20);
                break;
            case stateSetting:
                drawSettingPanel(g, (screenWidth - settingImage.getWidth()) / 2, (screenHeight - settingImage.getHeight()) / 2 - 15);
                break;
            case stateHelp:
                drawHelp(g);
                break;
            case stateGameMenu:
                drawGameMenuPanel(g, (screenWidth - gameImage.getWidth()) / 2, 40);
                break;
            case stateRecords:
                drawRankings(g, 25, 30, 30);
                break;
            case stateStory:
                drawStoryPages(g);
                break;
        }
    }

    /**
     * Two pages of eight lines from GameUtil.infoLines, chosen by storyPage.
     */
    private void drawStoryPages(Graphics g) {
        drawBackground(g);

        
        switch (storyPage) {
            case 0:
                GameUtil.drawTextLines(g, GameUtil.infoLines, 0, 8, 30);
                break;
            case 1:
                GameUtil.drawTextLines(g, GameUtil.infoLines, 8, 16, 30);
                break;
        }

        g.setColor(0xFF0000);
        g.setFont(font);
        drawRightIcon(g);
    }

    /**
     * Runs up to three steps in order: cursor movement for the current state, then confirm (FIRE
     * or code 21), then back (code 22). A confirm that changes state does not run the back step,
     * because a key cannot match both.
     */
    public void handleKey(int key) {
        // Any key leaves the splash. The image is dropped because the splash is never drawn again.
        if (state == stateSplash) {
            splashImage = null;
            state = stateMainMenu;
            return;
        }

        switch (state) {
            case stateMainMenu:
                // without save data the cursor skips the load entry
                switch (key) {
                    case Canvas.UP:
                        if (selectedIndex == 2 && !hasSaveData) {
                            selectedIndex = 0;
                        } else {
                            // Adding 6 and taking mod 7 moves up one row with wrap-around: 0 goes
                            // to 6.
                            selectedIndex = (selectedIndex + 6) % 7;
                        }
                        break;
                    case Canvas.DOWN:
                        if (selectedIndex == 0 && !hasSaveData) {
                            selectedIndex = 2;
                        } else {
                            selectedIndex = (selectedIndex + 1) % 7;
                        }
                        break;
                }
                break;
            case stateSetting:
                switch (key) {
                    case Canvas.UP:
                       // With only two options, both UP and DOWN flip between 0 and 1.
                       soundSelection=(soundSelection+1)%2;
                       break;
                    case Canvas.DOWN:
                        soundSelection=(soundSelection+1)%2;
                        break;
                }
                break;
            case stateHelp:
                if (!inDetail) {
                    switch (key) {
                        case Canvas.UP:
                            // The topic list wraps: topic 0 goes up to topic 3, and topic 3 goes
                            // down to topic 0.
                            helpPage = (helpPage + 3) % 4;
                            break;
                        case Canvas.DOWN:
                            helpPage = (helpPage + 1) % 4;
                            break;
                    }
                } else {
                    // Each topic's limit matches the pages its draw method has: story 0–2, game
                    // help 0–1, controls 0–1.
                    switch (helpPage) {
                        case 0:
                            switch (key) {
                                case Canvas.UP:
                                    if (subIndex > 0)
                                        subIndex--;
                                    break;
                                case Canvas.DOWN:
                                    if (subIndex < 2)
                                        subIndex++;
                                    break;
                            }
                            break;
                        case 1:
                            switch (key) {
                                case Canvas.UP:
                                    if (subIndex > 0)
                                        subIndex--;
                                    break;
                                case Canvas.DOWN:
                                    if (subIndex < 1)
                                        subIndex++;
                                    break;
                            }
                            break;
                        case 2:
                            switch (key) {
                                case Canvas.UP:
                                    if (subIndex > 0)
                                        subIndex--;
                                    break;
                                case Canvas.DOWN:
                                    if (subIndex < 1)
                                        subIndex++;
                                    break;
                            }
                            break;
                    }
                }
                break;
            case stateGameMenu:
                // after saving, the cursor skips the save entry
                switch (key) {
                    case Canvas.UP:
                        if (!canContinue && selectedIndex == 2) {
                            selectedIndex = 0;
                        } else {
                            // The same wrap logic for six rows: 0 goes to 5.
                            selectedIndex = (selectedIndex + 5) % 6;
                        }
                        break;
                    case Canvas.DOWN:
                        if (!canContinue && selectedIndex == 0) {
                            selectedIndex = 2;
                        } else {
                            selectedIndex = (selectedIndex + 1) % 6;
                        }
                        break;
                }
                break;
            // UP and DOWN are clamped to pages 0 and 1, with no wrap.
            case stateStory:
                switch (key) {
                    case Canvas.UP:
                        if (storyPage > 0)
                            storyPage--;
                        break;
                    case Canvas.DOWN:
                        if (storyPage < 1)
                            storyPage++;
                        break;
                }
        }

        // 21 confirms like FIRE, 22 goes back
        if (Canvas.FIRE == key || key == 21) {
            // Confirm does nothing in the records and story states.
            switch (state) {
                case stateMainMenu:
                    switch (selectedIndex) {
                        case 0:
                            handleAction("新游戏");
                            break;
                        case 1:
                            handleAction("载入进度");
                            break;
                        case 2:
                            // Remembers the main menu, so back or confirm in the panel returns
                            // here.
                            savedState = state;
                            state = stateSetting;
                            break;
                        case 3:
                            savedState = state;
                            state = stateHelp;
                            break;
                        case 4:
                            // Loads the scores before switching state, so the next paint finds
                            // rankings filled.
                            loadRankings();
                            state = stateRecords;
                            break;
                        case 5:
                            storyPage = 0;
                            state = stateStory;
                            break;
                        case 6:
                            handleAction("退出游戏");
                            break;
                    }
                    break;
                case stateSetting:
                    // Commits the pending choice and returns to the menu that opened the panel.
                    if (soundSelection == 0 ) {
                        soundEnabled = false;
                    }else{
                         soundEnabled = true;
                    }
                    state = savedState;
                    break;
                case stateHelp:
                    // Opens the chosen topic at its first page; confirm inside a topic does
                    // nothing.
                    if (!inDetail) {
                        subIndex = 0;
                        inDetail = true;
                    }
                    break;
                case stateGameMenu:
                    switch (selectedIndex) {
                        case 0:
                            handleAction("继续游戏");
                            break;
                        case 1:
                        	// Disables the save entry and moves the cursor to row 0 before the
                        	// save request is forwarded.
                        	canContinue = false;
                            selectedIndex = 0;
                            handleAction("保存进度");
                            break;
                        case 2:
                            savedState = state;
                            state = stateSetting;
                            break;
                        case 3:
                            savedState = state;
                            state = stateHelp;
                            break;
                        case 4:
                            handleAction("主菜单");
                            break;
                        case 5:
                            handleAction("退出游戏");
                            break;
                    }
                    break;
            }
        }

        // Back is handled in settings, help, records and story; it does nothing in either menu.
        if (key == 22) {
            switch (state) {
                case stateSetting:
                    // Discards the pending choice by syncing soundSelection to the committed
                    // soundEnabled value.
                    if (soundEnabled) {
                        soundSelection = 1;
                    } else {
                        soundSelection = 0;
                    }
                    state = savedState;
                    break;
                case stateHelp:
                    // From a topic, back returns to the topic list. From the list, it resets the
                    // topic to 0 and returns to the saved menu.
                    if (inDetail) {
                        inDetail = false;
                    } else {
                        helpPage = 0;
                        state = savedState;
                    }
                    break;
                // Records and story are reached only from the main menu, so back goes there
                // directly.
                case stateRecords:
                    state = stateMainMenu;
                    break;
                case stateStory:
                    state = stateMainMenu;
                    break;
            }
        }
    }

    /**
     * Unknown strings are ignored. Five strings are forwarded unchanged to the listener. The
     * main-menu and game-menu strings only reset the cursor and switch state here.
     */
    public void handleAction(String action) {
        if (action.equals("新游戏")) {
            listener.changeScreen("新游戏");
        } else if (action.equals("继续游戏")) {
            listener.changeScreen("继续游戏");
        } else if (action.equals("主菜单")) {
            // Rechecks for save data, since a save may have been made during play.
            checkSaveData();
            selectedIndex = 0;
            state = stateMainMenu;
        } else if (action.equals("游戏菜单")) {
            // Re-enables the save entry every time the game menu is opened.
            canContinue = true;
            selectedIndex = 0;
            state = stateGameMenu;
        } else if (action.equals("保存进度")) {
        	listener.changeScreen("保存进度");
        } else if (action.equals("载入进度")) {
        	listener.changeScreen("载入进度");
        } else if (action.equals("退出游戏")) {
        	listener.changeScreen("退出游戏");
        }
    }

    /**
     * Reports the committed setting, not a choice still pending on the open setting panel.
     */
    public boolean isSoundEnabled() {
        return soundEnabled;
    }
}
