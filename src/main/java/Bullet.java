import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A projectile whose kind picks its image, speed and end condition. Direction 1 and 2 pick the
 * movement sign, which differs between kinds.
 */
public class Bullet extends Actor {
  public Bullet() {
    active = true;
  }

  // Static variables for bullet images (to avoid loading mutiple times)
  public static Image enemyBulletImage;
  public static Image redBulletImage; // Loaded from "/images/rBullet.png"
  public static Image blueBulletImage; // Loaded from "/images/bBullet.png"

  /**
   * The images are shared statics. The null checks let this be called repeatedly while loading
   * each file only once. It must run before any bullet is drawn.
   */
  public static void loadBulletImages() {
    if (enemyBulletImage == null) {
      enemyBulletImage = GameUtils.loadImage("/images/eBullet.png");
    }
    if (redBulletImage == null) {
      redBulletImage = GameUtils.loadImage("/images/rBullet.png");
    }
    if (blueBulletImage == null) {
      blueBulletImage = GameUtils.loadImage("/images/bBullet.png");
    }
  }

  public final void drawBullet(Graphics g) {
    // Kind 1 moves 15 pixels a frame and deactivates once frame exceeds 1, so it ends after a
    // couple of frames wherever it is.
    switch (kind) {
      case 1:
        switch (direction) {
          case 1:
            moveX(-15);
            GameUtils.drawImageMirrored(g, redBulletImage, map.toLocalX(x),
                map.toLocalY(y) - height, 0, 0, width, height);
            break;
          case 2:
            moveX(15);
            GameUtils.drawImageRegion(g, redBulletImage, map.toLocalX(x),
                map.toLocalY(y) - height, 0, 0, width, height);
            break;
          default:
            break;
        }
        // 播放一次动画就消失
        if (frame > 1) {
          deactivate();
          frame = 0; // Reset animation frame
        }
        advanceFrame(); // Advance to the next frame for animation
        break;
      case 2: {
        switch (direction) {
          case 1:
            moveX(10);
            break;
          case 2:
            moveX(-10);
            break;
        }
        GameUtils.drawImageRegion(g, enemyBulletImage, map.toLocalX(x),
            map.toLocalY(y) - height, width * frame, 0, width, height);
        // The bullet deactivates once it is fully off screen on either side: left of -width or
        // right of game.screenWidth.
        if (map.toLocalX(x) < -width || map.toLocalX(x) > game.screenWidth) {
          deactivate();
        }
        animate(2);
      }
        break;
      case 3:
        switch (direction) {
          case 1:
          case 2:
            moveX(10);
            GameUtils.drawImageMirrored(g, blueBulletImage, map.toLocalX(x),
                map.toLocalY(y) - height, width * frame, 0, width, height);
        }
        if (map.toLocalX(x) < -width || map.toLocalX(x) > game.screenWidth) {
          deactivate();
        }
        break;
      case 4:
        switch (direction) {
          case 1:
            moveX(-10);
            GameUtils.drawImageMirrored(g, redBulletImage, map.toLocalX(x),
                map.toLocalY(y) - height, width * frame, 0, width, height);
            break;
          case 2:
            moveX(10);
            GameUtils.drawImageRegion(g, redBulletImage, map.toLocalX(x),
                map.toLocalY(y) - height, width * frame, 0, width, height);
            break;
        }
        if ((map.toLocalX(x) < -width) || (map.toLocalX(x) > game.screenWidth)) {
          deactivate();
        }
        animate(1);
        break;
    }
  }

  /**
   * A hit costs one health and knocks the enemy 6 pixels: direction 1 pushes left, 2 pushes right.
   * The bullet is deactivated so it cannot hit again.
   */
  private final boolean tryHitEnemy(Enemy enemy) {
    if (enemy.isHitBy(this)) {
      enemy.health--;
      // Knock the enemy back
      switch (direction) {
        case 1:
          enemy.x -= 6;
          break;
        case 2:
          enemy.x += 6;
          break;
      }
      this.deactivate(); // Remove the player bullet upon hitting

      return true; // Stop checking further enemies this frame
    } else {
      return false;
    }
  }

  public final void checkEnemyHits(Vector enemies) {
    for (int i = 0; i < enemies.size(); i++) {
      Enemy enemy = (Enemy) enemies.elementAt(i);
      if (!enemy.active) {
        continue;
      }
      // The loop stops at the first hit, so one bullet damages at most one enemy per call.
      if (tryHitEnemy(enemy)) {
        break;
      }
    }
  }

  public final void checkPlayerHit(PlayerSprite player) {
    // There is no hit while the player is invulnerable, inactive or already at zero health.
    if (player.blinkTimer <= 0 && player.active && player.health > 0) {
      // y is the bottom edge for both boxes. The player's box is narrowed by 5 pixels on the
      // right.
      if ((x < player.x + player.width - 5) &&
          (x + width > player.x) &&
          (y > player.y - player.height) &&
          (y - height < player.y)) {
        deactivate(); // Remove the bullet upon hitting player
        player.takeDamage(1);
      }
    }
  }
}
