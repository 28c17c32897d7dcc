/*
 * Runs one enemy. The constructor sets size, health and start x for kinds 0 to 6, and update tests
 * contact with the player, moves the enemy and fires bullets. render draws it, and for kinds 5 and
 * 6 it also advances the counters and poses that update reads; the boss jump itself is carried out
 * in render. dieIfDead scores the enemy and retires it once its health is zero or less. Kinds 1 to
 * 4 walk between minX and maxX, kind 0 stays where it is placed, kind 5 walks and then shoots, and
 * kind 6 walks and then jumps or shoots. jumpOffset and animState are static, so all enemies share
 * one value of each.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Enemy extends Actor
{
    /**
     * Step passed to moveX on each patrol move. Being public and static, a change applies to every
     * patrolling enemy at once.
     */
    public static byte moveSpeed;
    private static Image enemy1Image;
    private static Image enemy2Image;
    private static Image enemy3Image;
    private static Image enemy4Image;
    private static Image enemy5Image;
    private static Image spikeImage;
    /**
     * Reassigned before every draw, so it only holds the image of the enemy currently being
     * rendered.
     */
    private static Image currentImage;
    private static Image bossAttackImage;
    private static Image bossJumpImage;
    private static Image bossWalkImage;
    private static Image fallbackImage;
    /**
     * Patrol limits on x. The direction flips only after x has gone past one of them, not on
     * reaching it.
     */
    private int minX;
    private int maxX;
    /**
     * Vertical step of the boss jump, shared by all enemies. bossAttack sets it to -20 while the
     * boss walks, and render adds 2 to it on every jump frame.
     */
    private static byte jumpOffset;
    /**
     * Shared pose selector: 0 walk, 1 attack, 2 jump (jump is used by kind 6 only). Being static,
     * it is a single value for all enemies.
     */
    private static byte animState;
    public int health;
    /**
     * Counts visible renders of kinds 5 and 6. rushAttack compares it with 15 and bossAttack with
     * attackCycle to decide when to attack, and render sets it to 0 while the enemy is off screen.
     */
    private byte frameCount = 0;
    /**
     * Length of the boss walk phase in frames. It is redrawn from GameUtils.randomRange(10, 20)
     * after each attack, and bossAttack reads its parity.
     */
    public int attackCycle = 10;
    
    static {
        Enemy.moveSpeed = 4;
        Enemy.jumpOffset = -14;
        Enemy.animState = 0;
    }
    
    public Enemy() {
    }
    
    /**
     * bound1 and bound2 become the patrol limits. Kind 0 starts at bound1 with a starting frame of
     * a multiple of 10 from GameUtils.randomRange(0, 8). Every other kind starts at a random x
     * between the bounds. Kind 6 gets no width or height here; render sets them from its pose.
     * Each enemy starts facing direction 1, which patrol moves by -moveSpeed.
     */
    public Enemy(final int y, final int kind, final int bound1, final int bound2) {
        this.initDefaults();
        this.minX = bound1;
        this.maxX = bound2;
        this.y = y;
        this.resetFrame();
        this.kind = kind;
        this.direction = 1;
        switch (this.kind) {
            case 0: {
                this.x = bound1;
                this.width = 11;
                this.height = 23;
                this.health = 1;
                this.frame = GameUtils.randomRange(0, 8) * 10;
                break;
            }
            case 1: {
                this.x = GameUtils.randomRange(bound1, bound2);
                this.width = 23;
                this.height = 26;
                this.health = 1;
                break;
            }
            case 2: {
                this.x = GameUtils.randomRange(bound1, bound2);
                this.width = 26;
                this.height = 25;
                this.health = 1;
                break;
            }
            case 3: {
                this.x = GameUtils.randomRange(bound1, bound2);
                this.width = 21;
                this.height = 30;
                this.health = 1;
                break;
            }
            case 4: {
                this.x = GameUtils.randomRange(bound1, bound2);
                this.width = 31;
                this.height = 21;
                this.health = 2;
                break;
            }
            case 5: {
                this.x = GameUtils.randomRange(bound1, bound2);
                this.width = 22;
                this.height = 29;
                this.health = 2;
                break;
            }
            case 6: {
                this.x = GameUtils.randomRange(bound1, bound2);
                this.health = 15;
                break;
            }
        }
        this.hit = false;
    }
    
    /**
     * Writes health, minX and maxX after the Actor fields, and readState reads the same three ints
     * in the same order, so the two methods must change together. frameCount, attackCycle and the
     * shared statics are not written.
     */
    public final void writeState(final DataOutputStream dos) {
        super.writeState(dos);
        try {
            dos.writeInt(this.health);
            dos.writeInt(this.minX);
            dos.writeInt(this.maxX);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public final void readState(final DataInputStream dis) {
        super.readState(dis);
        try {
            this.health = dis.readInt();
            this.minX = dis.readInt();
            this.maxX = dis.readInt();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Each image loads only while its field is null, so repeat calls reuse what is loaded.
     * fallbackImage copies game.stage.stoneImage, so the stage must already hold its image.
     */
    public static void loadImages() {
        if (Enemy.enemy1Image == null) {
            Enemy.enemy1Image = GameUtils.loadImage("/images/enemy1.png");
        }
        if (Enemy.enemy2Image == null) {
            Enemy.enemy2Image = GameUtils.loadImage("/images/enemy2.png");
        }
        if (Enemy.enemy3Image == null) {
            Enemy.enemy3Image = GameUtils.loadImage("/images/enemy3.png");
        }
        if (Enemy.enemy4Image == null) {
            Enemy.enemy4Image = GameUtils.loadImage("/images/enemy4.png");
        }
        if (Enemy.enemy5Image == null) {
            Enemy.enemy5Image = GameUtils.loadImage("/images/enemy5.png");
        }
        if (Enemy.spikeImage == null) {
            Enemy.spikeImage = GameUtils.loadImage("/images/dici.png");
        }
        if (Enemy.bossAttackImage == null) {
            Enemy.bossAttackImage = GameUtils.loadImage("/images/BOSS_ATK.png");
        }
        if (Enemy.bossJumpImage == null) {
            Enemy.bossJumpImage = GameUtils.loadImage("/images/BOSS_JUMP.png");
        }
        if (Enemy.bossWalkImage == null) {
            Enemy.bossWalkImage = GameUtils.loadImage("/images/BOSS_WALK.png");
        }
        if (Enemy.fallbackImage == null) {
            Enemy.fallbackImage = game.stage.stoneImage;
        }
    }
    
    /**
     * Contact damage is tested only while the player has health left. dieIfDead runs last, so an
     * enemy whose health reached zero is retired in the same update.
     */
    public final void update() {
        if (game.player.health > 0) {
            this.checkHitPlayer(game.player);
        }
        switch (this.kind) {
            case 0: {
                this.animate(40);
                break;
            }
            case 1: {
                this.patrol();
                this.animate(2);
                break;
            }
            case 2: {
                this.patrol();
                this.animate(2);
                break;
            }
            case 3: {
                this.patrol();
                this.animate(1);
                break;
            }
            case 4: {
                this.patrol();
                this.animate(2);
                break;
            }
            case 5: {
                this.rushAttack();
                break;
            }
            case 6: {
                this.bossAttack();
                break;
            }
        }
        this.dieIfDead();
    }
    
    /**
     * Kind 5 walks until frameCount reaches 15 and then switches to pose 1. render advances frame
     * in that pose. Once frame passes 1, the enemy fires if map.toLocalX(x) is below screenWidth -
     * width, then resets frameCount and frame and returns to walking. Example: at frameCount 15
     * and frame 2, a bullet spawns at x - 6 and a new 15-frame walk begins.
     */
    private void rushAttack() {
        if (this.frameCount < 15) {
            this.patrol();
            this.animate(2);
        }
        else {
            Enemy.animState = 1;
            if (map.toLocalX(this.x) < game.screenWidth - this.width && this.frame > 1) {
                this.spawnBullet(this.x - 6, this.y - 4);
            }
            if (this.frame > 1) {
                this.frameCount = 0;
                this.resetFrame();
                Enemy.animState = 0;
            }
        }
    }
    
    /**
     * While frameCount is below attackCycle, the boss walks in pose 0 and jumpOffset is set to
     * -20, ready for a jump. When frameCount equals attackCycle, frame is reset once. The jump
     * branch only sets pose 2, and render then moves the boss and ends the jump. In the shooting
     * branch, once frame passes 2 the boss fires one bullet if its screen x is left of
     * screenWidth, draws a new cycle length and walks again.
     */
    private void bossAttack() {
        if (this.frameCount < this.attackCycle) {
            this.patrol();
            this.animate(2);
            Enemy.animState = 0;
            Enemy.jumpOffset = -20;
        }
        else {
            if (this.frameCount == this.attackCycle) {
                this.resetFrame();
            }
            // an odd cycle length makes the boss jump, an even one makes it shoot
            if (this.attackCycle % 2 == 1) {
                Enemy.animState = 2;
            }
            else {
                if (this.frameCount == this.attackCycle) {
                    this.resetFrame();
                }
                Enemy.animState = 1;
                if (map.toLocalX(this.x) < game.screenWidth && this.frame > 2) {
                    this.spawnBullet(this.x - 6, this.y - 4);
                }
                if (this.frame > 2) {
                    this.attackCycle = GameUtils.randomRange(10, 20);
                    this.frameCount = 0;
                    this.resetFrame();
                    Enemy.animState = 0;
                }
            }
        }
    }
    
    /**
     * The bullet starts 5 pixels above startY and takes the enemy's facing direction. Kind 5 fires
     * bullet kind 2 and kind 6 fires bullet kind 3; BulletManager tests both kinds against the
     * player.
     */
    private final void spawnBullet(final int startX, final int startY) {
        final Bullet bullet = new Bullet();
        bullet.x = startX;
        bullet.y = startY - 5;
        bullet.direction = this.direction;
        switch (this.kind) {
            case 5: {
                bullet.kind = 2;
                bullet.width = 16;
                bullet.height = 13;
                break;
            }
            case 6: {
                bullet.kind = 3;
                bullet.width = 39;
                bullet.height = 14;
                break;
            }
        }
        game.bullets.addBullet(bullet);
    }
    
    /**
     * Direction 2 moves by +moveSpeed and direction 1 by -moveSpeed. The bound is checked after
     * the move, so the turn comes only once x is past minX or maxX.
     */
    private final void patrol() {
        switch (this.direction) {
            case 2: {
                this.moveX(Enemy.moveSpeed);
                if (this.x > this.maxX) {
                    this.direction = 1;
                    break;
                }
                break;
            }
            case 1: {
                this.moveX(-Enemy.moveSpeed);
                if (this.x < this.minX) {
                    this.direction = 2;
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Draws only while map.isVisible holds; otherwise frame and frameCount are set to 0, which
     * restarts any kind 5 or 6 attack cycle. The sheet column is width * frame, and the sprite's
     * bottom edge is drawn at y. Kinds 1 to 3 are mirrored when facing direction 2, kind 5 when
     * facing direction 1, kind 6 in both directions, and kinds 0 and 4 never.
     */
    public final void render(final Graphics g) {
        if (map.isVisible(this)) {
            switch (this.kind) {
                case 0: {
                    Enemy.currentImage = Enemy.spikeImage;
                    switch (this.direction) {
                        case 1:
                        case 2: {
                            // The spike column is frame / 5, so each column is held for five frame
                            // steps. Example: frame 23 gives column 4.
                            GameUtils.drawImageRegion(g, Enemy.currentImage, map.toLocalX(this.x), map.toLocalY(this.y) - this.height, this.width * (this.frame / 5), 0, this.width, this.height);
                            break;
                        }
                    }
                    break;
                }
                case 1: {
                    Enemy.currentImage = Enemy.enemy1Image;
                    switch (this.direction) {
                        case 1: {
                            GameUtils.drawImageRegion(g, Enemy.currentImage, map.toLocalX(this.x), map.toLocalY(this.y) - this.height, this.width * this.frame, 0, this.width, this.height);
                            break;
                        }
                        case 2: {
                            GameUtils.drawImageMirrored(g, Enemy.currentImage, map.toLocalX(this.x), map.toLocalY(this.y) - this.height, this.width * this.frame, 0, this.width, this.height);
                            break;
                        }
                    }
                    break;
                }
                case 2: {
                    Enemy.currentImage = Enemy.enemy2Image;
                    switch (this.direction) {
                        case 1: {
                            GameUtils.drawImageRegion(g, Enemy.currentImage, map.toLocalX(this.x), map.toLocalY(this.y) - this.height, this.width * this.frame, 0, this.width, this.height);
                            break;
                        }
                        case 2: {
                            GameUtils.drawImageMirrored(g, Enemy.currentImage, map.toLocalX(this.x), map.toLocalY(this.y) - this.height, this.width * this.frame, 0, this.width, this.height);
                            break;
                        }
                    }
                    break;
                }
                case 3: {
                    Enemy.currentImage = Enemy.enemy3Image;
                    switch (this.direction) {
                        case 1: {
                            GameUtils.drawImageRegion(g, Enemy.currentImage, map.toLocalX(this.x), map.toLocalY(this.y) - this.height, this.width * this.frame, 0, this.width, this.height);
                            break;
                        }
                        case 2: {
                            GameUtils.drawImageMirrored(g, Enemy.currentImage, map.toLocalX(this.x), map.toLocalY(this.y) - this.height, this.width * this.frame, 0, this.width, this.height);
                            break;
                        }
                    }
                    break;
                }
                case 4: {
                    Enemy.currentImage = Enemy.enemy4Image;
                    switch (this.direction) {
                        case 1:
                        case 2: {
                            GameUtils.drawImageRegion(g, Enemy.currentImage, map.toLocalX(this.x), map.toLocalY(this.y) - this.height, this.width * this.frame, 0, this.width, this.height);
                            break;
                        }
                    }
                    break;
                }
                case 5: {
                    Enemy.currentImage = Enemy.enemy5Image;
                    switch (Enemy.animState) {
                        case 0: {
                            switch (this.direction) {
                                case 1: {
                                    GameUtils.drawImageMirrored(g, Enemy.currentImage, map.toLocalX(this.x), map.toLocalY(this.y) - this.height, this.width * this.frame, 0, this.width, this.height);
                                    break;
                                }
                                case 2: {
                                    GameUtils.drawImageRegion(g, Enemy.currentImage, map.toLocalX(this.x), map.toLocalY(this.y) - this.height, this.width * this.frame, 0, this.width, this.height);
                                    break;
                                }
                            }
                            break;
                        }
                        // In the attack pose, frames 0, 1 and 2 draw columns 3, 4 and 2. The
                        // advanceFrame call here is what lets rushAttack see frame pass 1 and
                        // fire.
                        case 1: {
                            switch (this.direction) {
                                case 1: {
                                    switch (this.frame) {
                                        case 0: {
                                            GameUtils.drawImageMirrored(g, Enemy.currentImage, map.toLocalX(this.x), map.toLocalY(this.y) - this.height, this.width * 3, 0, this.width, this.height);
                                            break;
                                        }
                                        case 1: {
                                            GameUtils.drawImageMirrored(g, Enemy.currentImage, map.toLocalX(this.x), map.toLocalY(this.y) - this.height, this.width * 4, 0, this.width, this.height);
                                            break;
                                        }
                                        case 2: {
                                            GameUtils.drawImageMirrored(g, Enemy.currentImage, map.toLocalX(this.x), map.toLocalY(this.y) - this.height, this.width * 2, 0, this.width, this.height);
                                            break;
                                        }
                                    }
                                    break;
                                }
                                case 2: {
                                    switch (this.frame) {
                                        case 0: {
                                            GameUtils.drawImageRegion(g, Enemy.currentImage, map.toLocalX(this.x), map.toLocalY(this.y) - this.height, this.width * 3, 0, this.width, this.height);
                                            break;
                                        }
                                        case 1: {
                                            GameUtils.drawImageRegion(g, Enemy.currentImage, map.toLocalX(this.x), map.toLocalY(this.y) - this.height, this.width * 4, 0, this.width, this.height);
                                            break;
                                        }
                                        case 2: {
                                            GameUtils.drawImageRegion(g, Enemy.currentImage, map.toLocalX(this.x), map.toLocalY(this.y) - this.height, this.width * 2, 0, this.width, this.height);
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                            this.advanceFrame();
                            break;
                        }
                    }
                    // Rises once per visible render. rushAttack compares it with 15.
                    ++this.frameCount;
                    break;
                }
                case 6: {
                    // The boss is drawn, and its jump moves, only while game.player.y is less than
                    // -210; otherwise only frameCount advances.
                    if (game.player.y < -210) {
                        switch (Enemy.animState) {
                            case 0: {
                                Enemy.currentImage = Enemy.bossWalkImage;
                                // width and height follow the pose, so hit tests in update use the
                                // box of the last drawn pose.
                                this.width = 30;
                                this.height = 29;
                                break;
                            }
                            case 1: {
                                Enemy.currentImage = Enemy.bossAttackImage;
                                this.width = 31;
                                this.height = 29;
                                break;
                            }
                            case 2: {
                                Enemy.currentImage = Enemy.bossJumpImage;
                                this.width = 30;
                                this.height = 27;
                                break;
                            }
                        }
                        switch (this.direction) {
                            case 1:
                            case 2: {
                                switch (Enemy.animState) {
                                    case 0: {
                                        GameUtils.drawImageMirrored(g, Enemy.currentImage, map.toLocalX(this.x), map.toLocalY(this.y) - this.height, this.width * this.frame, 0, this.width, this.height);
                                        break;
                                    }
                                    case 1: {
                                        GameUtils.drawImageMirrored(g, Enemy.currentImage, map.toLocalX(this.x), map.toLocalY(this.y) - this.height, this.width * this.frame, 0, this.width, this.height);
                                        // animate(3) advances the frame that bossAttack waits on
                                        // to pass 2 before it fires.
                                        this.animate(3);
                                        break;
                                    }
                                    case 2: {
                                        // Each jump frame adds 2 to jumpOffset and moves the boss
                                        // by it. Starting from -20, the moves are -18, -16, ...
                                        // down to 0, and after that the step grows by 2 but is
                                        // held at 6.
                                        Enemy.jumpOffset += 2;
                                        this.moveY(Enemy.jumpOffset);
                                        if (Enemy.jumpOffset >= 0) {
                                            if (Enemy.jumpOffset > 6) {
                                                Enemy.jumpOffset = 6;
                                            }
                                            // The jump ends when game.stage.resolveCollision returns
                                            // false. That puts the boss back into walk state with
                                            // a freshly drawn attack cycle.
                                            if (!game.stage.resolveCollision(this)) {
                                                Enemy.jumpOffset = 0;
                                                this.frameCount = 0;
                                                Enemy.animState = 0;
                                                this.resetFrame();
                                                this.attackCycle = GameUtils.randomRange(10, 20);
                                            }
                                        }
                                        // Column 60 is drawn while the offset is still negative,
                                        // and column 30 once it is zero or more.
                                        if (Enemy.jumpOffset < 0) {
                                            GameUtils.drawImageMirrored(g, Enemy.bossJumpImage, game.stage.toLocalX(this.x), map.toLocalY(this.y) - this.height, 60, 0, this.width, this.height);
                                            break;
                                        }
                                        GameUtils.drawImageMirrored(g, Enemy.bossJumpImage, game.stage.toLocalX(this.x), map.toLocalY(this.y) - this.height, 30, 0, this.width, this.height);
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                    }
                    // Counts every visible boss render, including those where the player.y test
                    // skips drawing.
                    ++this.frameCount;
                    break;
                }
            }
            // hitTimer, which isHitBy sets to 5, only counts down on visible renders. hit stays
            // true until it reaches zero, and while hit is true checkHitPlayer does no damage.
            if (this.hit && --this.hitTimer <= 0) {
                this.hit = false;
            }
        }
        else {
            this.frame = 0;
            this.frameCount = 0;
        }
    }
    
    /**
     * The score added and the value passed to game.effects.spawn are both 100 times the kind, so
     * kind 0 adds 0 and kind 6 adds 600. Killing kind 6 calls game.showLevelClear.
     */
    private final void dieIfDead() {
        if (this.health <= 0) {
            final int screenX = map.toLocalX(this.x);
            this.deactivate();
            game.highScore += 100 * this.kind;
            game.effects.spawn(screenX, map.toLocalY(this.y) - this.height, 100 * this.kind);
            game.effects.spawnDefault(screenX, map.toLocalY(this.y));
            if (this.kind == 6) {
                game.showLevelClear();
            }
        }
    }
    
    public final void checkHitPlayer(final PlayerSprite player) {
        // Overlap test with y as the bottom edge. The player's box is inset 5 pixels on each side
        // horizontally, and the player's blinkTimer must be at or below 0.
        if (player.blinkTimer <= 0 && !this.hit && this.x < player.x + player.width - 5 && this.x + this.width > player.x + 5 && this.y > player.y - player.height && this.y - this.height < player.y) {
            // Kind 0 only hurts while frame is between 15 and 25 inclusive, and every other kind
            // hurts on any overlap. The enemy's kind is the damage value passed.
            if ((this.frame >= 15 && this.frame <= 25) || 0 != this.kind) {
                player.takeDamage(this.kind);
            }
        }
    }
    
    /**
     * Kind 0 always returns false. On overlap, hit is set and hitTimer is set to 5, which also
     * stops this enemy from hurting the player until render counts the timer down. Unlike
     * checkHitPlayer, the bullet's box is not inset.
     */
    public final boolean isHitBy(final Bullet bullet) {
        if (0 == this.kind) {
            return false;
        }
        if (this.x < bullet.x + bullet.width && this.x + this.width > bullet.x && this.y > bullet.y - bullet.height && this.y - this.height < bullet.y) {
            this.hit = true;
            this.hitTimer = 5;
            return true;
        }
        return false;
    }
}
