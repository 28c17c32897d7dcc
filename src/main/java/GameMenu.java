/*
 * Runs the menus around gameplay as a small state machine keyed by screenState: a splash screen,
 * the main menu, the in-game menu, sound settings, a tabbed help viewer, a score ranking and an
 * about page. paint picks one draw routine for the current state, and each routine first fills the
 * screen with the background, then draws item strips, a flag cursor and soft key icons.
 * handleKeyPress moves the cursor for the current state first, then handles the confirm keys, and
 * last the right soft key that goes back. Actions that leave the menu go to the GameScreen
 * listener as Chinese command labels, and handleCommand also takes two labels that reset this menu
 * into the main or in-game menu.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameMenu {

  // --- Constants ---
  private final byte STATE_SPLASH = 1;
  private final byte STATE_MAIN_MENU = 2;
  private final byte STATE_SETTINGS = 3;
  private final byte STATE_HELP = 4;
  private final byte STATE_GAME_MENU = 5;
  private final byte STATE_RANKING = 6;
  private final byte STATE_ABOUT = 7;

  /**
   * Holds one of the STATE_ values. Only the constructor sets STATE_SPLASH, and no key or command
   * goes back to it, so the splash image can be dropped after the first key.
   */
  private int screenState;
  /**
   * Cursor index shared by the main menu (0–6) and the in-game menu (0–5). The "主菜单" and "游戏菜单"
   * commands reset it to 0, so an index from one menu is not carried into the other.
   */
  private int selectedItem; // Index of the currently selected menu item
  private Image splashImage;
  /**
   * The layout uses these fixed sizes, not the canvas size. For example, the right soft key lands
   * at x = 176 − 17 − 5 = 154 and y = 220 − 17 − 3 = 200.
   */
  private final int screenWidth = 176;
  private final int screenHeight = 220;
  private final Font font = GameUtils.font; // Using the shared font
  /**
   * Set from SaveManager. When false, the main menu cursor skips index 1, the load entry.
   */
  private boolean hasSaveData;

  /**
   * Cleared after saving from the in-game menu, so the save entry at index 1 is skipped until the
   * "游戏菜单" command sets this back to true.
   */
  private boolean canSave;

  // --- State Management ---

  private int soundToggleIndex; // Index for sound toggle (0 for off, 1for on)
  /**
   * The committed sound setting, read through isSoundEnabled. The settings screen edits
   * soundToggleIndex and copies it here only on confirm; the back key rewrites soundToggleIndex
   * from this value, which discards an unconfirmed toggle.
   */
  private boolean soundEnabled;

  // --- Help Screen ---
  private boolean helpDetailOpen;

  /**
   * While helpDetailOpen is false this selects a tab in the list and wraps over 0–3. While it is
   * true, this page is drawn and helpSubPage picks its slice.
   */
  private int helpPage; // 0=剧情, 1=游戏规则, 2=操作说明, 3=存档道具说明

  /**
   * Shown on help page 2, passed to drawTextBlock as the range 0–7 or 7–14.
   */
  private final String[] controlsText = {
      "T菜单操作",
      "上/下键：移动光标",
      "左软键/确定键：确定",
      "右软键：返回",
      "T游戏操作",
      "4/左键：左移主角",
      "6/右键：右移主角",
      "2/上键：主角跳起",
      "1键：主角向左跳",
      "3键：主角向右跳",
      "5/确定键：攻击",
      "0键：必杀攻击",
      "左软键：调出菜单"
  };

  /**
   * Twenty-one lines, passed to drawTextBlock as the ranges 0–7, 7–14 and 14–21 for sub-pages 0, 1
   * and 2.
   */
  private final String[] storyText = {
      "屠戮之夜，大魔王斯",
      "拉率领手下魔族血洗",
      "龙神之都，久未战事",
      "的龙族士兵在嗜血的",
      "魔族面前是如此脆弱",
      "不堪，龙都顷刻危矣。",
      "老龙王眼见龙都城不",
      "保，为了延续龙族最",
      "后的血脉，命亲信龙",
      "骑团长护送小龙子杀",
      "出重围……光阴似箭，",
      "一晃十五年过去了，",
      "在龙骑长的调教下，",
      "小龙已经成为了一个",
      "英武精悍的小龙侠。",
      "昔日的龙城早以不复",
      "存在，龙城的废墟上",
      "耸立着魔王斯拉的宫",
      "殿，身为龙族最后的",
      "血脉，小龙背负着复",
      "仇的使命。",
  };

  /**
   * Fourteen lines, shown as the ranges 0–7 and 7–14 on sub-pages 0 and 1.
   */
  private final String[] gameRulesText = {
      "本游戏以动作为主，",
      "游戏中玩家控制小龙，",
      "玩家需要很巧妙的躲",
      "避陷阱。以吐出火球",
      "来消灭敌人。当小龙",
      "的头像为红色的时候",
      "就可以使用威力强大",
      "的必杀攻击。游戏中",
      "有回血和将命的道具。",
      "直到小龙到达迷宫最",
      "上层的路标时过关。",
      "在第四关最上层有最", "终BOSS，击败它游",
      "戏通关。",
  };
  private final String[] itemText = {
      "果实：奖励一条生命",
      "药水：恢复血60%",
  };// 存档道具说明
  /**
   * Drawn blinking on the splash screen. It is centred using font.stringWidth and sits 5 px above
   * the bottom edge.
   */
  private final String pressAnyKeyText = "请按任意键继续";
  private int helpSubPage; // 子页码 (剧情: 0~2, 游戏规则: 0~1, 操作说明: 0~1)
  private final int textBaseY = 30; // 文字起始Y坐标

  // About Screen specific 
  private int aboutPage;

  /**
   * Set only when entering settings or help, because both can be opened from either menu, and
   * leaving either screen restores it. Ranking and about are opened only from the main menu and
   * return there directly.
   */
  private int previousState;

  private GameScreen listener;
  private Image gameImage;
  private Image helpImage;
  private Image settingsImage;
  private Image flagImage; // 旗帜图标
  private Image menuBackgroundImage;
  private Image menuImage;
  private Image softKeyImage;
  /**
   * Refilled from ScoreStore each time the ranking page is opened.
   */
  private int[] highScores;

  // --- Constructor ---
  public GameMenu(GameScreen listener) {
    // Every menu image is loaded up front and the save file is checked once. soundToggleIndex
    // starts at 1 to match soundEnabled being true.
    selectedItem = 0;
    screenState = STATE_SPLASH;
    canSave = true;
    soundEnabled = true;
    soundToggleIndex = 1;
    helpDetailOpen = false;
    helpPage = 0; // 默认显示剧情
    helpSubPage = 0;
    aboutPage = 0;
    this.listener = listener;
    gameImage = GameUtils.loadImage("/images/game.png");
    splashImage = GameUtils.loadImage("/images/splash.png");
    settingsImage = GameUtils.loadImage("/images/set.png");
    helpImage = GameUtils.loadImage("/images/help.png");
    flagImage = GameUtils.loadImage("/images/flag.png");
    menuBackgroundImage = GameUtils.loadImage("/images/menuBack.png");
    menuImage = GameUtils.loadImage("/images/menu.png");
    softKeyImage = GameUtils.loadImage("/images/caidan.png");
    refreshSaveData();
  }

  /**
   * Runs in the constructor and again on the "主菜单" command, so a save made during play becomes
   * selectable when the main menu reopens.
   */
  private void refreshSaveData() {
    hasSaveData = new SaveManager().hasSaveFile();
  }

  /**
   * Clears the screen with the background before drawing the flag, so each panel must call this
   * before drawing its item strips. The flag sits 2 px left of the panel, one spacing lower per
   * index: in the main menu at menuY 20 with item 3 selected, it is drawn at y = 20 + 21·3 + 1 =
   * 84.
   */
  private void drawFlagCursor(Graphics g, int menuX, int menuY, int itemSpacing, int itemCount, int selectedIndex) {
    drawBackground(g);
    g.drawImage(flagImage, menuX - 2, menuY + itemSpacing * selectedIndex + 1, 0);
  }

  // 绘制背景
  public final void drawBackground(Graphics g) {
    g.drawImage(menuBackgroundImage, 0, 0, 0);
  }

  /**
   * Both soft key icons come from one strip of 17×17 cells. The left cell (source x 0) goes bottom
   * left and the right cell (source x 17) goes bottom right, each 3 px above the bottom edge.
   */
  private void drawLeftSoftKey(Graphics g) {
    // 绘制软键
    GameUtils.drawImageRegion(g, softKeyImage, 5, screenHeight - 17 - 3, 0, 0, 17, 17);
  }

  private void drawRightSoftKey(Graphics g) {
    // 绘制软键
    GameUtils.drawImageRegion(g, softKeyImage, screenWidth - 17 - 5, screenHeight - 17 - 3, 17, 0, 17, 17);
  }

  /**
   * Row i of menuImage, 18 px tall from source y i·18, is drawn at menuY + i·21 + 4. The strip
   * must hold seven labels in the order of the selectedItem indices used by handleKeyPress.
   */
  private void drawMenuPanel(Graphics g, int menuX, int menuY) {
    int itemSpacing = 21;
    int itemCount = 7;
    // 绘制选择标志
    drawFlagCursor(g, menuX, menuY, itemSpacing, itemCount, selectedItem);
    for (int i = 0; i < itemCount; i++) {
      GameUtils.drawImageRegion(g, menuImage, menuX, menuY + i * itemSpacing + 4, 0, i * 18, menuImage.getWidth(), 18);
    }
    // 设置颜色
    g.setColor(0xFF0000);
    drawLeftSoftKey(g);
  }

  /**
   * Same layout as the main menu, using the six rows of gameImage. Index 1 is the save entry that
   * canSave controls.
   */
  private void drawGameMenuPanel(Graphics g, int menuX, int menuY) {
    int itemSpacing = 21;
    int itemCount = 6;
    // 绘制选择标志
    drawFlagCursor(g, menuX, menuY, itemSpacing, itemCount, selectedItem);
    for (int i = 0; i < itemCount; i++) {
      GameUtils.drawImageRegion(g, gameImage, menuX, menuY + i * itemSpacing + 4, 0, i * 18, gameImage.getWidth(), 18);
    }

    // 设置颜色
    g.setColor(0xFF0000);
    drawLeftSoftKey(g);
  }

  /**
   * Rows are 25 px apart here, and the cursor follows soundToggleIndex rather than selectedItem: 0
   * means off and 1 means on.
   */
  private void drawSettingsPanel(Graphics g, int menuX, int menuY) {
    int itemSpacing = 25; // 菜单项间距
    int itemCount = 2; // 选项数量 (开/关)

    // 绘制选择标志
    drawFlagCursor(g, menuX, menuY, itemSpacing, itemCount, soundToggleIndex);
    for (int i = 0; i < itemCount; i++) {
      GameUtils.drawImageRegion(g, settingsImage, menuX, menuY + i * itemSpacing + 4, 0, i * 18,
          settingsImage.getWidth(), 18);
    }

    // 设置颜色
    g.setColor(0xFF0000);
    drawLeftSoftKey(g);
    drawRightSoftKey(g);
  }

  /**
   * The tab list is centred 10 px above the middle. When a page is open, its own draw routine
   * picks the slice from helpSubPage.
   */
  private void drawHelpScreen(Graphics g) {

    if (!helpDetailOpen) {

      // 标签页选择
      drawHelpPanel(g, (screenWidth - helpImage.getWidth()) / 2,
          (screenHeight - helpImage.getHeight()) / 2 - 10);
    } else {
      // 显示帮助内容
      drawBackground(g); // 先绘制背景
      switch (helpPage) {
        case 0: // 剧情
          drawStoryPage(g);
          break;
        case 1: // 游戏规则
          drawGameRulesPage(g);

          break;
        case 2: // 操作说明
          drawControlsPage(g);

          break;
        case 3: // 道具说明
          drawItemText(g);
          break;
      }
    }
  }

  // 绘制帮助标签页
  private void drawHelpPanel(Graphics g, int menuX, int menuY) {
    // Help tabs are 19 px tall in helpImage, unlike the 18 px rows of the other strips, and the
    // cursor follows helpPage.
    int itemSpacing = 21;
    int itemCount = 4;

    // 绘制选择标志
    drawFlagCursor(g, menuX, menuY, itemSpacing, itemCount, helpPage);
    for (int i = 0; i < itemCount; i++) {
      GameUtils.drawImageRegion(g, helpImage, menuX, menuY + i * itemSpacing + 4, 0, i * 19, helpImage.getWidth(), 19);
    }

    // 设置颜色
    g.setColor(0xFF0000);
    drawLeftSoftKey(g);
    drawRightSoftKey(g);
  }

  // 绘制道具说明
  private void drawItemText(Graphics g) {
    // Item help has a single page, so helpSubPage is ignored and key navigation on page 3 does
    // nothing.
    drawBackground(g);
    GameUtils.drawTextBlock(g, itemText, 0, 7, textBaseY);
    g.setColor(0xFF0000);
    drawRightSoftKey(g);
  }

  /**
   * handleKeyPress keeps helpSubPage in 0–2 for this page. Any other value would draw only the
   * background and the soft key.
   */
  private void drawStoryPage(Graphics g) {
    drawBackground(g);
    switch (helpSubPage) {
      case 0:
        GameUtils.drawTextBlock(g, storyText, 0, 7, textBaseY);
        break;
      case 1:
        GameUtils.drawTextBlock(g, storyText, 7, 14, textBaseY);
        break;
      case 2:
        GameUtils.drawTextBlock(g, storyText, 14, 21, textBaseY);
        break;
    }
    // 设置颜色
    g.setColor(0xFF0000);
    drawRightSoftKey(g);
  }
  
  private void drawGameRulesPage(Graphics g) {
    drawBackground(g);
    switch (helpSubPage) {
      case 0:
        GameUtils.drawTextBlock(g, gameRulesText, 0, 7, textBaseY);
        break;
      case 1:
        GameUtils.drawTextBlock(g, gameRulesText, 7, 14, textBaseY);
        break;
    }
    // 设置颜色
    g.setColor(0xFF0000);
    drawRightSoftKey(g);
  }

  private void drawControlsPage(Graphics g) {
    drawBackground(g);
    switch (helpSubPage) {
      case 0:
        GameUtils.drawTextBlock(g, controlsText, 0, 7, textBaseY);
        break;
      case 1:
        GameUtils.drawTextBlock(g, controlsText, 7, 14, textBaseY);
        break;
    }
    // 设置颜色
    g.setColor(0xFF0000);
    drawRightSoftKey(g);
  }

  private void loadHighScores() {
    highScores = new ScoreStore().getScores();
  }

  /**
   * The height left after the top and bottom margins is split into five rows: (220 − 2·30) / 5 =
   * 32 px. Each score is right-aligned by subtracting its stringWidth from screenWidth − xMargin.
   */
  private final void drawHighScores(Graphics g, int xMargin, int yStart, int sideMargin) {
    drawBackground(g);
    // 设置颜色
    g.setColor(0xFF5555);
    int lineHeight = (screenHeight - yStart * 2) / 5;
    g.setFont(font);
    for (int i = 0; i < highScores.length; i++) {
      int scoreWidth = font.stringWidth(Integer.toString(highScores[i]));
      g.drawString((i + 1) + ".", xMargin, yStart + lineHeight * i, 0);
      g.drawString(Integer.toString(highScores[i]), screenWidth - xMargin - scoreWidth, yStart + lineHeight * i,
          0);
    }
    // 设置颜色
    g.setColor(0xFF0000);
    drawRightSoftKey(g);
  }

  /**
   * Incremented only while the splash screen is painted, so the blink rate follows the paint rate.
   */
  private int frameCount = 0; // 帧计数器，用于控制闪烁频率

  // --- Paint Method ---
  public void paint(Graphics g) {
    switch (screenState) {
      case STATE_SPLASH: {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(splashImage, (screenWidth - splashImage.getWidth()) / 2, (screenHeight - splashImage.getHeight()) / 2,
            0);
        // 闪烁文字
        frameCount++;
        // 每10帧中隐藏2帧，显示8帧
        if (frameCount % 10 >= 2) {
          // For frameCount 20 and 21 the remainders are 0 and 1, so the text is skipped; 22
          // through 29 draw it.
          g.setColor(0xFF5555);
          int strWidth = font.stringWidth(pressAnyKeyText);
          int strY = screenHeight - font.getHeight() - 5;
          g.drawString(pressAnyKeyText, (screenWidth - strWidth) / 2, strY, 0);

        }
      }
        break;
      case STATE_MAIN_MENU:
        // 菜单框位置居中
        drawMenuPanel(g, (screenWidth - menuImage.getWidth()) / 2, 20);
        break;
      case STATE_SETTINGS:
        drawSettingsPanel(g, (screenWidth - settingsImage.getWidth()) / 2, (screenHeight - settingsImage.getHeight()) / 2 - 15);
        break;
      case STATE_HELP:
        drawHelpScreen(g); // 绘制帮助屏幕
        break;
      case STATE_GAME_MENU:
        drawGameMenuPanel(g, (screenWidth - gameImage.getWidth()) / 2, 40);
        break;
      case STATE_RANKING:
        drawHighScores(g, 25, 30, 30);
        break;
      case STATE_ABOUT:
        drawAboutPage(g); // 绘制关于页面
        break;
    }
  }

  /**
   * Shows GameUtils.credits in the range 0–8 or 8–16 according to aboutPage, which entering the
   * page resets to 0.
   */
  private void drawAboutPage(Graphics g) {
    drawBackground(g); // 绘制背景

    switch (aboutPage) {
      case 0:
        GameUtils.drawTextBlock(g, GameUtils.credits, 0, 8, textBaseY);
        break;
      case 1:
        GameUtils.drawTextBlock(g, GameUtils.credits, 8, 16, textBaseY);
        break;
    }
    // 设置颜色
    g.setColor(0xFF0000);
    g.setFont(font);
    drawRightSoftKey(g);
  }

  // --- Key Handling ---
  public void handleKeyPress(int keyCode) {
    // Any key on the splash screen only leaves it. Returning here keeps the same key from also
    // moving the main menu cursor or confirming an item.
    if (screenState == STATE_SPLASH) {
      // Any key transitions from Splash
      splashImage = null;
      screenState = STATE_MAIN_MENU;
      return; // Consume the event
    }

    // Cursor movement runs before the confirm and back handling below. keyCode is compared with
    // Canvas game action constants, while the soft keys use the raw codes -6 and -7.
    switch (screenState) {

      case STATE_MAIN_MENU:
        switch (keyCode) {
          case Canvas.UP:
            // Without a save, index 1 is skipped both ways: UP from 2 lands on 0 and DOWN from 0
            // lands on 2. Otherwise the index wraps, so UP from 0 gives (0 + 6) % 7 = 6.
            if (selectedItem == 2 && !hasSaveData) {
              selectedItem = 0; // 如果没有存档，跳过读取游戏选项
            } else {
              selectedItem = (selectedItem + 7 - 1) % 7; // Wrap around (0-6)
            }
            break;
          case Canvas.DOWN:
            if (selectedItem == 0 && !hasSaveData) {
              selectedItem = 2; // 如果没有存档，跳过读取游戏选项
            } else {
              selectedItem = (selectedItem + 1) % 7;
            }
            break;
        }
        break;
      case STATE_SETTINGS:
        switch (keyCode) {
          case Canvas.UP:
            // With only two options, UP and DOWN both flip the pending choice, from 1 to (1 + 1) %
            // 2 = 0 and back.
            soundToggleIndex = (soundToggleIndex + 1) % 2; // Toggle between 0 and 1
            break;
          case Canvas.DOWN:
            soundToggleIndex = (soundToggleIndex + 1) % 2; // Toggle between 0 and 1
            break;
        }
        break;
      case STATE_ABOUT:
        switch (keyCode) {
          case Canvas.UP:
            if (aboutPage > 0)
              aboutPage--;
            break;
        }
        break;
      case STATE_HELP:
        // 如果没有进入页面内部界面
        if (!helpDetailOpen) { // 处理导航
          switch (keyCode) {
            case Canvas.UP: // 向上切换页面
              // Adding 3 modulo 4 steps back one tab with wrap, so UP from tab 0 gives 3.
              helpPage = (helpPage + 3) % 4;
              break;
            case Canvas.DOWN: // 向下切换页面
              helpPage = (helpPage + 1) % 4;
              break;
          }
        } else { // 进入当前页面内部
          // Sub-page limits match each page's slices: 0–2 for the story, 0–1 for rules and
          // controls, and nothing for the single item page.
          switch (helpPage) {
            case 0:
              // 处理子页导航
              switch (keyCode) {
                case Canvas.UP:
                  if (helpSubPage > 0)
                    helpSubPage--;
                  break;
                case Canvas.DOWN:
                  if (helpSubPage < 2)
                    helpSubPage++;
                  break;
              }
              break;
            case 2:
              // 处理子页导航
              switch (keyCode) {
                case Canvas.UP:
                  if (helpSubPage > 0)
                    helpSubPage--;
                  break;
                case Canvas.DOWN:
                  if (helpSubPage < 1)
                    helpSubPage++;
                  break;
              }
              break;
            case 1:
              // 处理子页导航
              switch (keyCode) {
                case Canvas.UP:
                  if (helpSubPage > 0)
                    helpSubPage--;
                  break;
                case Canvas.DOWN:
                  if (helpSubPage < 1)
                    helpSubPage++;
                  break;
              }
              break;
            case 3:
              // nothing
              break;
          }
        }
        break;
      case STATE_RANKING:
        break;
      case STATE_GAME_MENU:
        switch (keyCode) {
          case Canvas.UP:
            // After a save, canSave is false and the save item (index 1) is skipped the same way.
            // Only the "游戏菜单" command sets canSave back to true.
            if (!canSave && selectedItem == 2) {
              selectedItem = 0; // 已保存后跳过保存进度选项
            } else {
              // (selectedItem + 5) % 6 steps back one with wrap, so UP from 0 moves to the exit
              // entry at 5.
              selectedItem = (selectedItem + 5) % 6;
            }
            break;
          case Canvas.DOWN:
            if (!canSave && selectedItem == 0) {
              selectedItem = 2; // 已保存后跳过保存进度选项
            } else {
              selectedItem = (selectedItem + 1) % 6;
            }
            break;
        }
        break;
    }

    // 只处理确定键 (确定键或左软键 -6)
    if (Canvas.FIRE == keyCode || keyCode == -6) {
      // Runs after cursor movement, so the confirmed item is the one already under the cursor.
      // Entering settings or help records previousState for the back key.
      switch (screenState) {
        case STATE_MAIN_MENU:
          switch (selectedItem) {
            case 0:
              handleCommand("新游戏"); // Call our command handler
              break;
            case 1:
              handleCommand("载入进度");
              break;
            case 2: // 设置
              previousState = screenState;
              screenState = STATE_SETTINGS;
              break;
            case 3: // 帮助
              previousState = screenState;
              screenState = STATE_HELP;
              break;
            case 4:
              // This is the only path into STATE_RANKING, so the ranking page is never painted
              // before highScores is assigned.
              loadHighScores();
              screenState = STATE_RANKING;
              break;
            case 5: // 关于
              aboutPage = 0;
              screenState = STATE_ABOUT;
              break;
            case 6: // 退出
              handleCommand("退出游戏");
              break;
          }
          break;
        case STATE_SETTINGS:
          // Commits the pending toggle and returns to whichever menu opened settings.
          if (soundToggleIndex == 0) {
            soundEnabled = false;
          } else {
            soundEnabled = true;
          }
          screenState = previousState;
          break;

        case STATE_HELP:
          // 如果没进入页面内部界面
          if (!helpDetailOpen) {
            // Opening a page always starts at its first sub-page; confirming inside an open page
            // does nothing.
            helpSubPage = 0; // 重置子页码
            helpDetailOpen = true; // 进入页面内部
          }
          break;
        case STATE_RANKING:
          break;
        case STATE_ABOUT:
          break;
        case STATE_GAME_MENU:
          switch (selectedItem) {
            case 0:
              handleCommand("继续游戏"); // Call our command handler
              break;
            case 1:
              // The cursor is reset to 0 before the save request is forwarded, so it never rests
              // on the entry that is now skipped.
              canSave = false;
              selectedItem = 0;
              handleCommand("保存进度");
              break;
            case 2: // 设置
              previousState = screenState;
              screenState = STATE_SETTINGS;
              break;
            case 3: // 帮助
              previousState = screenState;
              screenState = STATE_HELP;
              break;
            case 4:
              // Forwarded straight to the listener, so this menu's state and save flag are not
              // refreshed here. That happens when handleCommand receives "主菜单".
              listener.handleCommand("主菜单");
              break;
            case 5: // 退出
              handleCommand("退出游戏");
              break;
          }
          break;
      }
    }
    // 右软键 (-7) 返回
    if (keyCode == -7) {
      switch (screenState) {
        case STATE_SETTINGS:
          if (soundEnabled) {
            soundToggleIndex = 1;
          } else {
            soundToggleIndex = 0;
          }
          screenState = previousState;
          break;
        case STATE_HELP:
          if (!helpDetailOpen) {
            helpPage = 0;
            screenState = previousState;
          } else {
            helpDetailOpen = false;
          }
          break;
        case STATE_RANKING:
          screenState = STATE_MAIN_MENU;
          break;
        case STATE_ABOUT:
          screenState = STATE_MAIN_MENU;
          break;
      }
    }
  }

  // --- Command Handler ---
  public void handleCommand(String label) {
    // Labels for starting, continuing, saving, loading and quitting are forwarded unchanged to the
    // listener. "主菜单" and "游戏菜单" only reset this menu, and any other label is ignored.
    if (label.equals("新游戏")) {
      listener.handleCommand("新游戏");
    } else if (label.equals("继续游戏")) {
      listener.handleCommand("继续游戏");
    } else if (label.equals("主菜单")) {
      refreshSaveData();
      selectedItem = 0;
      screenState = STATE_MAIN_MENU;
    } else if (label.equals("游戏菜单")) {
      canSave = true;
      selectedItem = 0;
      screenState = STATE_GAME_MENU;
    } else if (label.equals("保存进度")) {
      listener.handleCommand("保存进度");
    } else if (label.equals("载入进度")) {
      listener.handleCommand("载入进度");
    } else if (label.equals("退出游戏")) {
      listener.handleCommand("退出游戏");
    }
  }

  /**
   * Returns the committed setting, not the choice still pending on the settings screen.
   */
  public boolean isSoundEnabled() {
    return soundEnabled;
  }
}
