/*
 * Holds one stage's terrain and camera for the game screen. loadLevel picks images and one of four
 * layout tables from world.level, followPlayer eases scrollX and scrollY toward the player, and
 * the draw methods paint the background, ground strip, layout tiles and HUD shifted by that
 * scroll. resolveCollision and isOverHole test actors against the same layout rows in world
 * coordinates, and handleEntity turns their result into beginFall or beginRun calls. Moving stones
 * share one static offset that drawing advances and collision reads, so collision sees whatever
 * value the latest draw left. loadLevel has to run before any drawing or collision, since layout
 * and the level images start out null.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Instance state is the camera and the selected layout. levelWidth, levelHeight, holeY,
 * platformOffset and platformDirection are static, so every GameLevel shares them.
 */
public class GameLevel {

    /**
     * Static and public, and read at every hole draw, so changing it moves all drawn holes at
     * once. isOverHole never reads it and tests against world.stageEndPositionY instead.
     */
    public static int holeY = 0xB6;

    /**
     * Reset to 400 by every loadLevel. followPlayer and scrollBy treat levelWidth minus the screen
     * width as the largest scrollX.
     */
    public static int levelWidth;
    /**
     * Set per level (584, 600, 600, 668) and used by followPlayer to cap scrollY at levelHeight
     * minus the screen height.
     */
    public static int levelHeight;

    /**
     * Each row is {x, y, type}: 1 hole, 2 platform, 3 stone, 4 moving stone drawn with
     * platformOffset added. Hole rows carry holeY, but holes are always drawn at the current
     * holeY instead.
     */
    private final int[][] layoutLevel1 = new int[][]{
        {0, 0xA5, 2},   //0 - 첫 발판
        {0x73, 0x96, 2},  //1 - 넓은 발판
        {0xAE, 0x8C, 2},  //2 - 삼각형 발판
        {0xE3, 0x8C, 2},  //3 - 삼각형 발판
        {0x122, 0x78, 2},  //4 - 다리건너기
        {0x15E, 0xA5, 2},  //5 - 훁기발판
        {0xF0, 0x5F, 2},  //6 - 역삼발판
        {0x2F, 0x23, 2}, //7 - 하늘
        {0x64, 0x23, 2}, //8 - 하늘
        {0x0, -5, 2}, //9 - 하늘
        {0x30, -0x23, 2}, //10 - 하늘
        {0x64, -0x23, 2}, //11 - 하늘
        {0x98, -0x23, 2}, //12 - 하늘
        {0xCD, -0x23, 2}, //13 - 하늘
        {0xE8, -75, 2}, //14 - 하늘 
        {0x11E, -75, 2}, //15 - 하늘 스위치
        {0x151, -75, 2}, //16 - 하늘 
        {0xA0, -105, 2}, //17 - 하늘 
        {0x19, -135, 2}, //18 - 하늘 
        {0xA5, -195, 2}, //19 - 하늘
        {0xDC, -195, 2}, //20 - 하늘
        {0xE1, -230, 2}, //21 - 하늘
        {0x11D, -255, 2}, //22 - 하늘
        {0x14F, -255, 2}, //23 - 하늘
        {0x96, 65, 3}, //24 - 돌 발판 궤적
        {0xC3, 65, 3}, //25 - 돌 발판 궤적 
        {0x5, 35, 3}, //26 - 다리건너기
        {-0x0A, -0x86, 3}, //27 - 돌 발판 궤적
        {0x184, -0xFE, 3}, //28 - 돌 발판 궤적
        {0x113, -0x0A, 4}, //29 - 수풀
        {0x5A, -0xAF, 4}, //30 - 수풀
        {0x69, holeY, 1}, //31 - 구멍
        {0x86, holeY, 1}, //32 - 구멍

        {0xA3, holeY, 1}, //33 - 구멍
        {0xC0, holeY, 1}, //34 - 구멍
        {0xDD, holeY, 1}, //35 - 구멍
        {0xFA, holeY, 1}, //36 - 구멍
        {0x131, holeY, 1}, //37 - 구멍
        {0x14E, holeY, 1}, //38 - 구멍
    };

    /**
     * Same row format as level 1. Consecutive hole x values step by 0x1D (29), which equals the
     * hole hit span in isOverHole, so neighbouring holes join into one unbroken gap. Rows are
     * drawn in array order, so the final type 4 stone is drawn after every other row.
     */
    private final int[][] layoutLevel2 = new int[][]{
        {0x00, 0x96, 2},   //0 - 왼쪽 다리
        {0x32, 0xA5, 2},   //1 - 왼쪽 두번째
        {0x64, 0xA5, 2},   //2 - 삼각형 발판
        {0xA5, 0xA0, 2},   //3 - 삼각형 발판
        {0x122, 0xA0, 2},  //4 - 다리건너기
        {0x15E, 0x8C, 2},  //5 - 훁기발판
        {0x10E, 0x64, 2},  //6 - 역삼발판
        {0xDC, 0x4B, 2}, //7 - 하늘
        {0xA0, 0x64, 2}, //8 - 하늘
        {0x32, 0x37, 2}, //9 - 하늘
        {0x0, 0x55, 2}, //10 - 하늘
        {0x32, -10, 2}, //11 - 하늘
        {0x6E, -10, 2}, //12 - 하늘
        {0x0, -45, 2}, //13 - 하늘 
        {0x55, -60, 2}, //14 - 하늘 
        {0x9B, -70, 2}, //15 - 하늘
        {0xCD, -70, 2}, //16 - 사이뛰기 
        {0x136, -70, 2}, //17 - 하늘 
        {0x163, -70, 2}, //18 - 하늘 
        {0x00, -0x87, 2}, //19 - 하늘 
        {0x32, -0x87, 2}, //20 - 하늘
        {0x32, -175, 2}, //21 - 하늘
        {0xA0, -185, 2}, //22 - 하늘
        {0x00, -210, 2}, //23 - 하늘
        {0x28, -245, 2}, //24 - 하늘
        {0x00, -280, 2}, //25 - 하늘
        {0x64, -270, 2}, //26 - 하늘
        {0xAA, -285, 2}, //27 - 하늘
        {0xF0, -285, 2}, //28 - 하늘
        {0x127, -285, 2}, //29 - 하늘
        {0x15E, -285, 2}, //30 - 하늘
        {0x00, 0x19, 3}, //31 - 돌 발판 궤적
        {0xDC, -210, 3}, //32 - 돌 발판 궤적
        {0x109, -45, 3}, //33 - 돌 발판 궤적 
        {0x78, -115, 3}, //34 - 돌 발판 궤적
        {0x19, holeY, 1}, //35 - 구멍
        {0x36, holeY, 1}, //36 - 구멍

        {0x53, holeY, 1}, //37 - 구멍
        {0xA3, holeY, 1}, //38 - 구멍
        {0x10D, holeY, 1}, //39 - 구멍
        {0x12A, holeY, 1}, //40 - 구멍
        {0x147, holeY, 1}, //41 - 구멍

        {0x78, 0x23, 4}, //42 - 수풀
    };


    /**
     * Level 3 table. resolveCollision returns on the first matching row, so where surfaces
     * overlap, the row listed earlier decides the landing height.
     */
    private final int[][] layoutLevel3 = new int[][]{
        {0x32, 0x9b, 2},   //0 - 왼쪽 다리
        {0xC3, 0x78, 2},   //1 - 왼쪽 두번째
        {0xE6, 0x96, 2},   //2 - 삼각형 발판
        {0xF5, 0x78, 2},  //3 - 역삼발판
        {0x12C, 0x78, 2},  //4 - 역삼발판
        {0x159, 0x78, 2},  //5 - 역삼발판
        {0x11D, 0x5A, 2}, //6 - 하늘
        {0x15E, 0x46, 2}, //7 - 하늘
        {0x96, 0x14, 2}, //8 - 하늘
        {0x46, 0xA, 2}, //9 - 하늘
        {0x37, -60, 2}, //10 - 하늘
        {0x7D, -75, 2}, //11 - 하늘
        {0xB4, -75, 2}, //12 - 하늘 
        {0xE6, -100, 2}, //13 - 하늘 
        {0x12C, -125, 2}, //14 - 하늘
        {0x163, -190, 2}, //15 - 하늘 
        {0x00, -0x78, 2}, //16 - 하늘 
        {0x2D, -0x78, 2}, //17 - 하늘 
        {0x5A, -0x78, 2}, //18 - 하늘 
        {0x87, -0x78, 2}, //19 - 하늘
        {0x69, -0xB4, 2}, //20 - 하늘
        {0x00, -0xF5, 2}, //21 - 하늘
        {0x32, -0x118, 2}, //22 - 하늘
        {0x7D, -0x113, 2}, //23 - 하늘
        {0x104, -0x140, 2}, //24 - 하늘 
        {0x138, -0x140, 2}, //25 - 하늘 
        {0x16D, -0x140, 2}, //26 - 하늘 
        {0x118, -0xAA, 2}, //27 - 하늘 
        {0xC8, -0x96, 2}, //28 - 하늘
        {0x7D, 0x64, 3}, //29 - 돌 발판 궤적
        {0x3C, -0xD7, 3}, //30 - 돌 발판 궤적
        {0xBE, -0x122, 3}, //31 - 돌 발판 궤적 
        {0x32, -0x96, 3}, //32 - 돌 발판 궤적
        {0xF5, 0xA, 4}, //33 - 수풀
        {0x0, -0x1E, 4}, //34 - 수풀
        {0x3C, holeY, 1}, //35 - 구멍
        {0x59, holeY, 1}, //36 - 구멍

        {0xA0, holeY, 1}, //37 - 구멍
        {0xE6, holeY, 1}, //38 - 구멍
        {0x103, holeY, 1}, //39 - 구멍
        {0x120, holeY, 1}, //40 - 구멍
        {0x13D, holeY, 1}, //41 - 구멍
        {0x15A, holeY, 1}, //42 - 구멍
        {0x177, holeY, 1}, //43 - 구멍
    };


    /**
     * Level 4 table, shown with level 3's ground, hole, platform and stone images. Its first hole
     * sits at x 0, so the hole run starts at the left edge of the level.
     */
    private final int[][] layoutLevel4 = new int[][]{
        {0x00, 0xA0, 2},   //0 - 왼쪽 다리
        {0x32, 0xAA, 2},   //1 - 왼쪽 두번째
        {0x64, 0xAA, 2},   //2 - 역삼발판
        {0xDC, 0xA0, 2},   //3 - 역삼발판
        {0x12C, 0x96, 2},   //4 - 삼각형
        {0x15E, 0x73, 2},   //5 - 역삼발판
        {0x122, 0x64, 2},   //6 - 역삼발판
        {0xDC, 0x4B, 2},   //7 - 역삼발판
        {0x41, 0x4b, 2},   //8 - 역삼발판
        {0x00, 0x32, 2},   //9 - 다리건너기
        {0x00, 0x00, 2},   //10 - 삼각형
        {0x69, 0x23, 2},   //11 - 역삼발판
        {0xD7, 0x0F, 2},   //12 - 역삼발판
        {0x32, -0x23, 2},   //13 - 역삼발판
        {0x14, -0x4B, 2},   //14 - 역삼발판
        {0x00, -0x6E, 2},   //15 - 역삼발판
        {0x118, -0xF, 2}, //16 - 하늘
        {0x159, -50, 2}, //17 - 하늘
        {0x10E, -80, 2}, //18 - 하늘
        {0x96, -0x8C, 2}, //19 - 하늘
        {0xC8, -0xAF, 2}, //20
        {0x118, -0xAF, 2}, //21
        {0x159, -195, 2}, //22
        {0x12C, -0xEB, 2}, //23
        {0x00, -240, 2}, //24
        {0x32, -0x109, 2}, //25
        {0x69, -270, 2}, //26
        {0xA0, -0x118, 2}, //27
        {0x00, -0x13B, 2}, //28
        {0x32, -0x13B, 2}, //29
        {0x64, -0x13B, 2}, //30
        {0x96, -0x13B, 2}, //31
        {0xA5, 0x3C, 3}, //32
        {0xF0, -0x109, 3}, //33
        {0xDC, -0x82, 4}, //34
        {0x00, holeY, 1}, //35
        {0x1D, holeY, 1}, //36
        {0x3A, holeY, 1}, //37

        {0x57, holeY, 1}, //38
        {0x74, holeY, 1}, //39
        {0x91, holeY, 1}, //40
        {0xE6, holeY, 1}, //41
        {0x128, holeY, 1}, //42
        {0x145, holeY, 1}, //43
    };

    /**
     * Per-level images, nulled and reloaded by each loadLevel.
     */
    private Image backImage;
    private Image groundImage;
    private Image holeImage;
    private Image platformImage;
    /**
     * Public, and drawn for both fixed stones (type 3) and moving stones (type 4).
     */
    public Image stoneImage;

    private Image heartImage;
    private Image lifeImage;
    /**
     * Static, so it loads once for all instances and is reachable from the static drawDigit.
     * drawDigit cuts 4 by 6 pixel cells out of it.
     */
    private static Image numberImage;
    private static Image maxImage;

    /**
     * Supplies the level number, screen size, ground line stageEndPositionY, player, lives and
     * highScore.
     */
    private GameScreen world;

    private final int heartCount = 25;
    private final int digitCount = 15;
    private final int spawnX = 30;
    private final int jumpCount = 2;
    private final int barY = 0xF;
    /**
     * Top-left corner of the health bar on screen, at (25, 15).
     */
    private final int barX = 0x19;

    /**
     * Camera's left edge in world x: screen x = world x - scrollX. followPlayer and scrollBy keep
     * it between 0 and levelWidth minus the screen width.
     */
    public int scrollX;
    /**
     * Added to world y when drawing, so a larger value moves content down and brings rows with
     * negative y into view.
     */
    public int scrollY;
    /**
     * Points at one of the four tables rather than a copy, so any change to its rows stays in
     * place for later loads of that level.
     */
    public int[][] layout;

    /**
     * Kept between calls: when the player's direction is neither 1 nor 2, followPlayer keeps
     * easing toward the last target.
     */
    private int targetOffsetX = 0;
    private int targetOffsetY = 0;

    /**
     * Set by resolveCollision when the player lands on a moving stone. While it is set,
     * followPlayer leaves scrollY unchanged.
     */
    public boolean onMovingPlatform = false;

    /**
     * Shared vertical shift of every moving stone. drawMovingPlatform steps it, and
     * resolveCollision adds it to the stone rows' y.
     */
    private static int platformOffset = 0;
    /**
     * 1 while the offset grows, so stones move down on screen; -1 while it shrinks.
     */
    public static byte platformDirection = 1;

    public GameLevel(GameScreen world) {
        this.world = world;
        // Assigns the static Actor.map, so actors reach whichever GameLevel was constructed last.
        Actor.map = this;
    }

    public final void saveState(DataOutputStream stream) {
        // Writes only the camera, scrollX then scrollY, and loadState must read in that same
        // order. Layout, level and moving-stone state are not written.
        try {

            stream.writeInt(this.scrollX);
            stream.writeInt(this.scrollY);

        } catch (Exception exception) {
            // Errors are printed and swallowed, so a failed write can leave the stream half
            // written without the caller knowing.
            exception.printStackTrace();
        }

    }

    public final void loadState(DataInputStream stream) {
        try {

            // If the second read fails, scrollX already holds the new value while scrollY keeps
            // the old one.
            this.scrollX = stream.readInt();
            this.scrollY = stream.readInt();

        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    public final int toLocalX(int worldX) {

        // With scrollX 100, world x 130 maps to screen x 30.
        return worldX - this.scrollX;

    }

    public final int toLocalY(int worldY) {

        // The y axis adds the scroll: with scrollY 40, world y -20 is drawn at screen y 20.
        return worldY + this.scrollY;

    }

    public final boolean isVisible(Actor actor) { //렌더링 체크
        // Actors in state 6 always count as visible. Others need x + width > scrollX and x <
        // scrollX + screenWidth; for example, with scrollX 100, an actor 20 wide at x 85 passes
        // because 105 > 100. The two vertical terms compare screenHeight - y against the scrollY
        // band.
        return actor.state == 6 || actor.x + actor.width > this.scrollX
                && actor.x < this.scrollX + world.screenWidth
                && world.screenHeight - (actor.y - actor.height) > this.scrollY
                && world.screenHeight - actor.y < this.scrollY + world.screenHeight;

    }

    public final void followPlayer(PlayerSprite actor) {

        // Inactive players and players in state 6 leave the camera untouched.
        if (actor.active == true && actor.state != 6) {

            // Reads world.player's direction, not the argument's. Direction 1 targets the player
            // 115 px from the left edge, and direction 2 targets 30 px.
            switch (world.player.direction) {
                case 1:
                    this.targetOffsetX = actor.x - 115;
                    break;

                case 2:
                    this.targetOffsetX = actor.x - 30;
                    break;
            }

            // + binds tighter than >>, so this averages the old scroll and the target, closing
            // half the gap per call: scrollX 100 with target 60 gives 80, then 70, then 65.
            this.scrollX = this.scrollX + targetOffsetX >> 1;

            // Clamping after easing keeps the view inside [0, levelWidth - screenWidth].
            if (this.scrollX > levelWidth - world.screenWidth) {
                this.scrollX = levelWidth - world.screenWidth;
            } else if (this.scrollX < 0) {
                this.scrollX = 0;
            }

            // Vertical follow runs only in states 4 and 8, and not while riding a moving stone.
            if ((actor.state == 4 || actor.state == 8) && onMovingPlatform == false) {
                // Example: a player 70 px above the ground line gives targetOffsetY = -70 + 30 =
                // -40, and scrollY 0 becomes (0 + 40) >> 1 = 20, with the same half-step easing as
                // scrollX.
                targetOffsetY = actor.y + 30 - world.stageEndPositionY;

                this.scrollY = this.scrollY - targetOffsetY >> 1;

                if (this.scrollY > levelHeight - world.screenHeight) {
                    this.scrollY = levelHeight - world.screenHeight;
                } else if (this.scrollY < 0) {
                    this.scrollY = 0;
                }
            }

        }

    }

    public final void loadLevel() {
        // Dropped before the switch, so the fields never keep the previous level's images.
        this.backImage = null;
        this.platformImage = null;
        this.stoneImage = null;
        this.groundImage = null;
        this.holeImage = null;

        // Each case also resets scrollY to 0. A level outside 1 to 4 leaves the five level images
        // null.
        switch (world.level) {
            case 1:
                levelHeight = 584;
                scrollY = 0;

                backImage = GameUtil.loadImage("/images/back1.png");
                groundImage = GameUtil.loadImage("/images/ground1_1.png");
                holeImage = GameUtil.loadImage("/images/hole1.png");
                platformImage = GameUtil.loadImage("/images/ground1_2.png");
                stoneImage = GameUtil.loadImage("/images/ground1_3.png");
                break;
            case 2:
                levelHeight = 600;
                scrollY = 0;

                backImage = GameUtil.loadImage("/images/back2.png");
                groundImage = GameUtil.loadImage("/images/ground2_1.png");
                holeImage = GameUtil.loadImage("/images/hole2.png");
                platformImage = GameUtil.loadImage("/images/ground2_2.png");
                stoneImage = GameUtil.loadImage("/images/ground2_3.png");

                break;
            case 3:
                levelHeight = 600;
                scrollY = 0;

                backImage = GameUtil.loadImage("/images/back3.png");
                groundImage = GameUtil.loadImage("/images/ground3_1.png");
                holeImage = GameUtil.loadImage("/images/hole3.png");
                platformImage = GameUtil.loadImage("/images/ground3_2.png");
                stoneImage = GameUtil.loadImage("/images/ground3_3.png");

                break;

            case 4:
                levelHeight = 668;
                scrollY = 0;

                backImage = GameUtil.loadImage("/images/back4.png");
                // Level 4 has its own background but reuses level 3's ground, hole, platform and
                // stone images.
                groundImage = GameUtil.loadImage("/images/ground3_1.png");
                holeImage = GameUtil.loadImage("/images/hole3.png");
                platformImage = GameUtil.loadImage("/images/ground3_2.png");
                stoneImage = GameUtil.loadImage("/images/ground3_3.png");

                break;

        }

        // HUD images load only while still null and are kept across levels.
        if (heartImage == null) {
            heartImage = GameUtil.loadImage("/images/heart.png");
        }

        if (numberImage == null) {
            numberImage = GameUtil.loadImage("/images/number.png");
        }

        if (lifeImage == null) {
            lifeImage = GameUtil.loadImage("/images/life.png");
        }

        if (maxImage == null) {
            maxImage = GameUtil.loadImage("/images/max.png");
        }

        // Every level starts at the left edge and is 400 px wide.
        this.scrollX = 0;
        levelWidth = 400;

        // A level outside 1 to 4 keeps whatever layout was set before.
        switch (world.level) {
            case 1:

                layout = layoutLevel1;
                break;

            case 2:

                layout = layoutLevel2;
                break;

            case 3:

                layout = layoutLevel3;
                break;

            case 4:

                layout = layoutLevel4;
                break;

        }

    }

    public void drawBackground(Graphics g) {

        // Two copies one screen width apart, shifted by scrollX modulo the screen width, make the
        // background repeat as the camera moves.
        int i = this.scrollX % world.screenWidth;

        g.drawImage(this.backImage, -i, 0, 0);
        g.drawImage(this.backImage, -i + world.screenWidth, 0, 0);

        // The ground strip is five 45 px tiles whose phase follows scrollX. For example, scrollX
        // 100 gives j = 10 and tiles at x -10, 35, 80, 125 and 170, all at y 179 + scrollY.
        int j = this.scrollX % 45;
        for (i = 0; i < 5; i++) {
            g.drawImage(this.groundImage, -j + i * 45, 179 + scrollY, 0);
        }

        // Tiles are drawn after the ground so holes and platforms appear on top of it.
        drawTiles(g);

    }

    private final void drawTiles(Graphics graphics) {
        int x, y;

        for (int i = 0; i < layout.length; i++) {
            // Rows are culled by their left edge only. x2 above -54 keeps rows hanging off the
            // left side, and x2 below screenWidth keeps rows that start on screen.
            int x2 = this.layout[i][0] - scrollX;

            if (x2 > -54 && x2 < world.screenWidth) {
                switch (layout[i][2]) {
                    case 1:
                        x = layout[i][0] - scrollX;

                        graphics.drawImage(this.holeImage, x, holeY + scrollY, 0);
                        break;

                    case 2:
                        x = layout[i][0] - scrollX;
                        y = layout[i][1] + scrollY;

                        graphics.drawImage(this.platformImage, x, y, 0);

                        break;

                    case 3:
                        x = layout[i][0] - scrollX;
                        y = layout[i][1] + scrollY;

                        graphics.drawImage(this.stoneImage, x, y, 0);
                        break;

                    case 4:
                        // The stone row's position is passed unshifted; drawMovingPlatform adds
                        // the shared offset and steps it.
                        this.drawMovingPlatform(graphics, layout[i][0] - scrollX, layout[i][1] + scrollY);
                        break;

                }

            }

        }

    }

    // 상하로 오르내리는 발판: 2px씩 0~42 범위에서 왕복
    private final void drawMovingPlatform(Graphics graphics, int baseX, int baseY) {
        // platformOffset is static and moves on every call, so two visible moving stones step it
        // twice per frame and an off-screen one not at all; collision reads the same shared value.
        // Direction -1 draws before stepping and 1 steps before drawing, and the turn happens only
        // past the bounds, so the offset really swings from -2 to 44.
        switch (platformDirection) {
            case -1:
                graphics.drawImage(this.stoneImage, baseX, (baseY + platformOffset), 0);
                platformOffset -= 2;

                if (platformOffset < 0) {
                    platformDirection = 1;
                }
                break;

            case 1:
                platformOffset += 2;

                if (platformOffset > 42) {
                    platformDirection = -1;
                }
                graphics.drawImage(this.stoneImage, baseX, (baseY + platformOffset), 0);

                break;

        }

    }

    public final boolean resolveCollision(Actor origin) { //충돌 연산 후 처리
        // Cleared first, so it is true only after a call that lands the player on a moving stone.
        onMovingPlatform = false;

        // Above the ground line the actor can stand only on layout rows; at or below it, the
        // ground and holes decide.
        if ((origin.y < world.stageEndPositionY)) {

            // Rows are checked in array order and the first match returns. Hole rows (type 1)
            // match no case here. The method returns false when the actor stands and true when
            // nothing holds it.
            for (int i = 0; i < layout.length; i++) {

                int x = layout[i][0];
                int y = layout[i][1];

                // Directions other than 1 and 2 match nothing, so such actors always end at return
                // true.
                switch (origin.direction) {

                    case 1:
                        switch (layout[i][2]) {
                            case 2:
                                // Facing 1, the test spans origin.x - 5 to origin.x + 12 against
                                // the 40 px platform. Example: a platform at x 115, y 150 and an
                                // actor at x 110, y 155 give 122 >= 115 and 105 <= 155, and 155
                                // lies in [153, 165], so y snaps to 153.
                                if (
                                    (origin.x + 12) >= x && (origin.x - 5) <= (x + 40)
                                    && origin.y >= (y + 3) && origin.y <= (y + 15)
                                ) {
                                    origin.y = (y + 3);
                                    return false;
                                }

                                break;

                            case 3:
                                // Stones use a 30 px span instead of the 40 px of platforms.
                                if (
                                    (origin.x + 12) >= x && (origin.x - 5) <= (x + 30)
                                    && origin.y >= (y + 3) && origin.y <= (y + 15)
                                ) {
                                    origin.y = (y + 3);
                                    return false;
                                }

                                break;

                            case 4:
                                // The window moves with platformOffset. For example, offset 20 on
                                // a stone at y 100 accepts y 123 to 135 and snaps to 123.
                                if (
                                    (origin.x + 12) >= x && (origin.x - 5) <= (x + 30)
                                    && origin.y >= (y + 3 + platformOffset) && origin.y <= (y + 15 + platformOffset)
                                ) {

                                    // Only the player can land on a moving stone; other actors
                                    // skip the row and keep checking later rows.
                                    if (origin == world.player) {
                                        origin.y = (y + 3 + platformOffset);
                                        onMovingPlatform = true;

                                        // animate(2) runs only while the stone is descending
                                        // (direction 1).
                                        if (platformDirection == 1) {
                                            origin.animate(2);
                                        }

                                        return false;
                                    }

                                }

                                break;

                        }

                        break;

                    case 2:
                        switch (layout[i][2]) {
                            case 2:

                                // Facing 2, the test span shifts right, to origin.x + 5 through
                                // origin.x + 18.
                                if (
                                    (origin.x + 18) >= x && (origin.x + 5) <= (x + 40)
                                    && origin.y >= (y + 3) && origin.y <= (y + 15)
                                ) {
                                    origin.y = (y + 3);
                                    return false;
                                }

                                break;

                            case 3:
                                if (
                                    (origin.x + 18) >= x && (origin.x + 5) <= (x + 30)
                                    && origin.y >= (y + 3) && origin.y <= (y + 15)
                                ) {
                                    origin.y = (y + 3);
                                    return false;

                                }

                                break;

                            case 4:
                                // Unlike direction 1, the lower bound here is y + 10 + offset
                                // rather than y + 15 + offset.
                                if (
                                    (origin.x + 18) >= x && (origin.x + 5) <= (x + 30)
                                    && origin.y >= (y + 3 + platformOffset) && origin.y <= (y + 10 + platformOffset)
                                ) {
                                    if (origin == world.player) {
                                        origin.y = (y + 3 + platformOffset);
                                        onMovingPlatform = true;

                                        if (platformDirection == 1) {
                                            origin.animate(2);
                                        }

                                        return false;
                                    }

                                }

                                break;

                        }

                        break;

                }

            }

            // Above ground with no row matched, so the actor is unsupported.
            return true;

        }

        // At or below the ground line, a hole under the probe point lets the actor drop. This also
        // clears world.player.holdingJump, whichever actor was passed in.
        if (isOverHole(origin)) {
            world.player.holdingJump = false;
            return true;
        }

        if (origin.y < world.stageEndPositionY) {
            return true;
        } else {
            // Otherwise the actor is pinned to the ground line and reported as standing.
            origin.y = world.stageEndPositionY;
            return false;
        }

    }

    /**
     * Always allows movement; the argument is not read.
     */
    public final boolean canMove(PlayerSprite origin) {

        return true;

    }

    /**
     * Returns true when the actor is at or below the ground line with its probe point inside a
     * hole's 29 px span.
     */
    private final boolean isOverHole(Actor origin) { //남은값 =  origin 객체.y 와 지형좌표 비교

        for (int i = 0; i < layout.length; i++) {

            if (layout[i][2] == 1) {

                int x = layout[i][0];

                switch (origin.direction) {
                    case 1:
                        // The probe is origin.x + 12 facing 1 and origin.x + 20 facing 2. Example:
                        // with the level 1 hole at 0x69 (105), an actor facing 1 at x 100 probes
                        // 112, inside [105, 134). At x 122 the probe 134 falls into the next hole,
                        // at 0x86.
                        if (
                            (origin.x + 12) >= x && (origin.x + 12) < (x + 29)
                            && origin.y >= world.stageEndPositionY
                        ) {
                            return true;
                        }
                        break;

                    case 2:
                        if (
                            (origin.x + 20) >= x && (origin.x + 20) < (x + 29)
                            && origin.y >= world.stageEndPositionY
                        ) {
                            return true;
                        }
                        break;

                }

            }

        }

        return false;

    }

    public final void handleEntity(PlayerSprite origin) {
        // In states 1, 4 and 5, a fall starts as soon as nothing supports the player.
        switch (origin.state) {
            case 1:
            case 4:
            case 5:
                if (resolveCollision(origin)) {
                    origin.beginFall();
                }
                break;

            case 2:
                // In state 2, landing is tested only once verticalSpeed is non-negative; before
                // that, the player passes through platform windows untouched.
                if (origin.verticalSpeed >= 0) {
                    if (resolveCollision(origin) == false) {
                        origin.beginRun();
                    }
                }

                break;

            case 6:

                // State 6 tests on every call and switches to running on the first supported call.
                if (resolveCollision(origin) == false) {
                    origin.beginRun();
                }
                break;

        }
    }

    public final void drawHud(Graphics graphics) {

        // The life icon sits at (1, 3), with the max overlay drawn over it when a special attack
        // is ready.
        graphics.drawImage(lifeImage, 1, 3, 0);
        if (world.player.specialAttackReady) {
            graphics.drawImage(maxImage, 2, 4, 0);
        }
        
        // One heart per life, starting at x 30 and spaced by the heart image's own width.
        for (int i = 0; i < this.world.lives; i++) {
            graphics.drawImage(heartImage, (0x1E + i * heartImage.getWidth()), 2, 0);
        }

        // The high score is drawn as five zero-padded digits starting at (15, 25).
        drawNumber(graphics, this.world.highScore, 5, 15, 25);
        drawHealthBar(graphics);

    }

    public final void drawHealthBar(Graphics graphics) {

        // 0xFFFF00 is yellow in 0xRRGGBB.
        graphics.setColor(0xFFFF00);
        // The width is health * 10 px, e.g. 7 health fills 70 px. The height is fixed at 5.
        graphics.fillRect(barX, barY, this.world.player.health * 70 / 7, 5);

    }

    public final void scrollBy(int value) {

        // A step that would leave [0, levelWidth - screenWidth) is dropped, not clamped: with a
        // limit of 160, scrollX 155 plus 10 stays 155. The upper bound is exclusive here, unlike
        // in followPlayer's clamp.
        if (this.scrollX + value >= 0 && this.scrollX + value < levelWidth - world.screenWidth) {
            scrollX += value;
        }

    }

    public final void moveVertical(int value) {

        // Clamped only at 0; unlike followPlayer, there is no upper limit here.
        this.scrollY += value;

        if (this.scrollY < 0) {
            this.scrollY = 0;
        }
    }

    private static final void drawDigit(Graphics graphics, int x, int y, int digit) {

        // Cuts a 4 by 6 cell at source x digit * 4 from numberImage; for example, digit 7 reads
        // columns 28 to 31.
        GameUtil.drawImageClip(graphics, numberImage, x, y, digit * 4, 0, 4, 6);

    }

    public static final void drawNumber(Graphics graphics, int number, int digitCount, int x, int y) {

        // Fills digits least significant first, then draws from the top index so the leftmost cell
        // holds the highest digit. Example: 1234 with 5 digits gives {4, 3, 2, 1, 0}, drawn as
        // 01234.
        int[] digits = new int[digitCount];
        int index = 0;
        int value = number;

        for (int i = digits.length - 1; i >= 0; i--) {
            digits[i] = 0;
        }

        // Stops after digitCount digits, so higher digits are cut: 123456 in 5 digits shows 23456.
        // A number of zero leaves every cell at 0.
        while (value != 0 && index < digits.length) {
            digits[index++] = value % 10;
            value /= 10;
        }

        for (int n = digits.length - 1; n >= 0; n--) {

            // Cell n lands at x + (length - 1 - n) * 7, so with 5 digits, index 4 goes to x and
            // index 0 to x + 28.
            drawDigit(graphics, x + (digits.length - 1 - n) * 7, y, digits[n]);

        }

    }

}
