/*
 * Plays the enemies through Phone's helpers: each test starts in play, changes game objects inside
 * run, then steps frames or waits for a condition. It checks patrols and animation on every stage,
 * shots from enemies and from the hero, the special attack, the boss's walk, shot, jump and death,
 * the spikes' timing, and the pause on harm while an enemy flashes. Kinds of bullets follow Actor:
 * 1 the hero's, 2 and 3 an enemy's.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/** Enemies, their bullets, the hero's fire at them, the boss; and the rules of hitting. */
public class EnemiesTest extends Phone {

  @Before
  public void inPlay() throws Exception {
    // Every test starts with a stage already in play.
    play();
  }

  /** Puts one enemy of the kind in play alone, patrolling between the bounds. */
  private Enemy only(final int y, final int kind, final int bound1, final int bound2) throws Exception {
    // The anonymous Runnable cannot assign a local variable, so it hands the enemy back through
    // this one-slot array.
    final Enemy[] enemy = new Enemy[1];
    run(new Runnable() {
      public void run() {
        // Clearing first leaves the new enemy as the only hazard, so nothing else can score, shoot
        // or hurt.
        screen.hazards.clear();
        enemy[0] = new Enemy(y, kind, bound1, bound2);
        screen.hazards.hazards.addElement(enemy[0]);
      }
    });
    return enemy[0];
  }

  private Bullet bulletOfKind(int kind) throws Exception {
    Vector bullets = bullets();
    for (int i = 0; i < bullets.size(); i++) {
      // Gives the first bullet of the kind, or null while none is in play.
      if (((Bullet) bullets.elementAt(i)).kind == kind) {
        return (Bullet) bullets.elementAt(i);
      }
    }
    return null;
  }

  @Test
  public void enemiesOfEveryStagePatrolAndAnimate() throws Exception {
    for (int stage = 1; stage <= 4; stage++) {
      loadStage(stage);
      Vector hazards = screen.hazards.hazards;
      assertTrue(hazards.size() > 15);
      int count = hazards.size();
      int[] firstX = new int[count];
      int[] firstFrame = new int[count];
      boolean[] moved = new boolean[count];
      boolean[] animated = new boolean[count];
      boolean[] seen = new boolean[count];
      for (int i = 0; i < count; i++) {
        firstX[i] = ((Enemy) hazards.elementAt(i)).x;
        firstFrame[i] = ((Enemy) hazards.elementAt(i)).frame;
        // seen starts true only for enemies in view now. The &= below keeps it true only if the
        // enemy stays in view in all four samples.
        seen[i] = screen.stage.isVisible((Enemy) hazards.elementAt(i));
      }
      for (int sample = 0; sample < 4; sample++) {
        frames(1);
        for (int i = 0; i < count; i++) {
          Enemy enemy = (Enemy) hazards.elementAt(i);
          moved[i] |= enemy.x != firstX[i];
          animated[i] |= enemy.frame != firstFrame[i];
          seen[i] &= screen.stage.isVisible(enemy);
        }
      }
      // off screen an enemy's frame stays 0, so the animation shows on the ones in view
      int inView = 0;
      for (int i = 0; i < count; i++) {
        Enemy enemy = (Enemy) hazards.elementAt(i);
        if (seen[i]) {
          inView++;
          assertTrue("stage " + stage + " enemy " + i + " animates", animated[i]);
        }
        // Kind 0 must not move and every other kind must, so a stationary enemy of another kind
        // fails here.
        assertEquals("stage " + stage + " enemy " + i + " patrols", enemy.kind != 0, moved[i]);
      }
      assertTrue(inView > 0);
    }
  }

  @Test
  public void kindFiveShootsAndItsBulletHurtsTheHeroWithARedFlash() throws Exception {
    // y 168 is the hero's standing height on the floor, so the kind 5 enemy patrols x 90 to 130 on
    // the hero's level.
    only(168, 5, 90, 130);
    waitFor("a kind 5 bullet", new Check() {
      public boolean holds() throws Exception {
        return bulletOfKind(2) != null;
      }
    }, 40);
    // The kind 2 bullet comes from the kind 5 enemy, the only enemy in play.
    final Bullet bullet = bulletOfKind(2);
    final PlayerSprite hero = screen.player;
    final int[] pixels = new int[1];
    run(new Runnable() {
      public void run() {
        screen.hazards.clear();
        // blinkTimer 0 lets the hero be hurt. The bullet is set to face right and overlap the
        // hero's box: 15 px in from x, 5 px above the bottom edge.
        hero.blinkTimer = 0;
        bullet.direction = 2;
        bullet.x = hero.x + 15;
        bullet.y = hero.y - 5;
      }
    });
    int[] frame = snapshot();
    // The frame after the hit is red at 100,100.
    assertEquals(0xFF0000, pixel(frame, 100, 100));
    // The kind 5 bullet costs 3 of the hero's 7 health.
    assertEquals(7 - 3, hero.health);
    assertTrue(hero.blinkTimer > 20);
    assertTrue(hero.hurt);
  }

  @Test
  public void fireHitsAnEnemyUntilItGoesWithScoreAndExplosions() throws Exception {
    // Bounds 60 and 61 keep the kind 4 enemy almost still in front of the hero's fire.
    final Enemy enemy = only(168, 4, 60, 61);
    press(Canvas.KEY_NUM5);
    waitFor("the first hit", new Check() {
      public boolean holds() {
        return enemy.health == 1;
      }
    }, 10);
    // A hit that does not end the enemy adds no score.
    assertEquals(0, screen.highScore);
    frames(8);
    press(FIRE);
    final Vector explosions = (Vector) field(screen.effects, "items");
    final int[] seen = new int[1];
    waitFor("the enemy gone", new Check() {
      public boolean holds() {
        // Records the most explosions ever in play at one time while the enemy goes.
        seen[0] = Math.max(seen[0], explosions.size());
        return screen.hazards.hazards.isEmpty();
      }
    }, 10);
    assertFalse(enemy.active);
    // Ending a kind 4 enemy is worth 400, and it leaves two explosions at once.
    assertEquals(400, screen.highScore);
    assertEquals(2, seen[0]);
  }

  @Test
  public void specialAttackHitsEnemies() throws Exception {
    final Enemy enemy = only(168, 1, 80, 81);
    press(Canvas.KEY_NUM0);
    waitFor("the enemy gone", new Check() {
      public boolean holds() {
        return !enemy.active;
      }
    }, 40);
    // Ending a kind 1 enemy is worth 100. The special attack is spent once it is used.
    assertEquals(100, screen.highScore);
    assertFalse(screen.player.specialAttackReady);
  }

  @Test
  public void theBossWalksShootsJumpsAndItsDeathClearsTheStage() throws Exception {
    loadStage(4);
    Enemy boss = null;
    for (int i = 0; i < screen.hazards.hazards.size(); i++) {
      // Stage 4's hazards include the boss as kind 6. If there were several, the last one found
      // would be kept.
      if (((Enemy) screen.hazards.hazards.elementAt(i)).kind == 6) {
        boss = (Enemy) screen.hazards.hazards.elementAt(i);
      }
    }
    final Enemy theBoss = boss;
    final int startX = boss.x;
    final int startY = boss.y;
    run(new Runnable() {
      public void run() {
        // on the top floor beside the boss, facing it
        screen.player.x = 170;
        screen.player.y = -312;
        screen.player.direction = 1;
        // A large blinkTimer keeps the hero from harm during the long waits, as the other tests
        // set it to 0 to allow a hit.
        screen.player.blinkTimer = 1000;
      }
    });
    waitFor("a boss bullet", new Check() {
      public boolean holds() throws Exception {
        return bulletOfKind(3) != null;
      }
    }, 60);
    assertTrue(theBoss.x != startX);
    run(new Runnable() {
      public void run() {
        // Setting attackCycle to 11 leads to the jump the next wait expects.
        theBoss.attackCycle = 11;
      }
    });
    waitFor("a jump", new Check() {
      public boolean holds() {
        // y shrinks upward, so a y more than 20 below the start means the boss is in the air.
        return theBoss.y < startY - 20;
      }
    }, 60);
    waitFor("the landing", new Check() {
      public boolean holds() {
        return theBoss.y >= startY - 5;
      }
    }, 60);
    run(new Runnable() {
      public void run() {
        theBoss.health = 0;
      }
    });
    // The boss's death brings state 5 within 5 frames, and then state 8 follows.
    waitForState(5, 5);
    // after stage 4 the game over shows for its own 25 frames
    waitForState(8, 30);
    // Ten more frames check that state 8 holds rather than passing on.
    frames(10);
    assertEquals(8, screen.state);
  }

  @Test
  public void spikesHurtOnlyInFrames15To25AndAreNeverHit() throws Exception {
    run(new Runnable() {
      public void run() {
        PlayerSprite hero = screen.player;
        screen.hazards.clear();
        Enemy spike = new Enemy(hero.y, 0, hero.x + 5, 0);
        // Each check resets blinkTimer, so every spike frame may hurt. Frames 14 and 26 cost
        // nothing, while 15 and 25 each cost 2, taking health 7 to 5 to 3.
        int[] frames = { 14, 26, 15, 25 };
        int[] health = { 7, 7, 5, 3 };
        for (int i = 0; i < frames.length; i++) {
          hero.blinkTimer = 0;
          spike.frame = frames[i];
          spike.checkHitPlayer(hero);
          assertEquals("frame " + frames[i], health[i], hero.health);
        }
        Bullet fire = new Bullet();
        fire.x = spike.x;
        fire.y = spike.y;
        fire.width = 38;
        fire.height = 14;
        // A fire-sized box laid right on the spike still does not hit it.
        assertFalse(spike.isHitBy(fire));
      }
    });
  }

  @Test
  public void aHitEnemyCannotHurtTheHeroWhileItFlashes() throws Exception {
    final Enemy enemy = only(168, 1, 40, 41);
    run(new Runnable() {
      public void run() {
        PlayerSprite hero = screen.player;
        Bullet fire = new Bullet();
        fire.kind = 1;
        fire.direction = 2;
        // The hero's fire, facing right, starts 10 px left of the enemy so their boxes overlap.
        fire.x = enemy.x - 10;
        fire.y = enemy.y;
        fire.width = 38;
        fire.height = 14;
        int x = enemy.x;
        fire.checkEnemyHits(screen.hazards.hazards);
        assertTrue(enemy.hit);
        // A hit pushes the enemy 6 px in the bullet's direction and uses up the bullet.
        assertEquals(x + 6, enemy.x);
        assertFalse(fire.active);
        enemy.health = 5;
        enemy.x = hero.x + 10;
        hero.blinkTimer = 0;
        // While the hit flag is set, contact with the hero costs nothing even with blinkTimer 0.
        enemy.checkHitPlayer(hero);
        assertEquals(7, hero.health);
      }
    });
    waitFor("the hero hurt once the flash is over", new Check() {
      public boolean holds() {
        // Every frame the enemy is put back on the hero and harm is allowed again, until the flash
        // ends and contact hurts.
        screen.player.blinkTimer = 0;
        enemy.x = screen.player.x + 10;
        return screen.player.health < 7;
      }
    }, 10);
    assertFalse(enemy.hit);
  }

  @Test
  public void bulletsLeaveWhenOffScreen() throws Exception {
    run(new Runnable() {
      public void run() {
        screen.hazards.clear();
        Bullet shot = new Bullet();
        shot.kind = 2;
        shot.direction = 1;
        // An enemy bullet heading left is expected to be gone from the bullet list within 3
        // frames.
        shot.x = screen.stage.toLocalX(0) + 170;
        shot.y = 100;
        shot.width = 16;
        shot.height = 13;
        screen.bullets.addBullet(shot);
      }
    });
    frames(3);
    assertEquals(0, bullets().size());
  }
}
