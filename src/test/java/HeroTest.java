/*
 * Drives the hero through Phone's helpers: starting a game from the splash, walking with the
 * camera, jumps, the moving stone, fire and the special attack, the HUD, both ways to lose a life,
 * and the continue command. Several tests call GameLevel and PlayerSprite directly inside run to
 * pin down the rules of support, the floor's holes, the camera's limits and damage per enemy kind.
 * The hero starts at x 10, y 168, with health 7.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The hero and the level: loading, moving, firing, the HUD, dying; and the level's rules. */
public class HeroTest extends Phone {
  /**
   * Set by playAsHero, so tests that read it must call that first.
   */
  private PlayerSprite hero;

  private void playAsHero() throws Exception {
    play();
    hero = screen.player;
  }

  private void waitForHero(String what, final int state, int frames) throws Exception {
    waitFor(what, new Check() {
      public boolean holds() {
        // Polls the hero's state, such as 2 in a jump and 4 once landed.
        return hero.state == state;
      }
    }, frames);
  }

  @Test
  public void newGameRunsTheLoadingStepsThenStageOneWithTheHint() throws Exception {
    // NUM5 leaves the splash, as any key does, and FIRE picks the first menu item, a new game.
    // That brings screen state 1 until play, state 3.
    press(Canvas.KEY_NUM5, FIRE);
    assertEquals(1, screen.state);
    waitForState(3, 30);
    // The loading steps end with loadingStep back at 0, stage 1 with one life, 17 enemies, and the
    // hint dialog open until NUM8 closes it.
    assertEquals(0, ((Integer) field(screen, "loadingStep")).intValue());
    assertEquals(1, screen.level);
    assertEquals(1, screen.lives);
    assertNotNull(screen.scoreboard);
    assertEquals(17, screen.hazards.hazards.size());
    assertTrue(((Boolean) field(screen, "showDialog")).booleanValue());
    press(Canvas.KEY_NUM8);
    assertFalse(((Boolean) field(screen, "showDialog")).booleanValue());
  }

  @Test
  public void walkingMovesTheHeroAndTheCameraFollows() throws Exception {
    playAsHero();
    // off the first platform onto the floor, where the camera catches up
    hold(RIGHT, 6);
    frames(3);
    assertTrue(hero.x > 30);
    assertTrue(screen.stage.scrollX > 0);
    int x = hero.x;
    // NUM4 walks left and turns the hero to direction 1.
    hold(Canvas.KEY_NUM4, 2);
    assertEquals(1, hero.direction);
    assertTrue(hero.x < x);
  }

  @Test
  public void jumpsRiseAndLandStraightLeftOrRight() throws Exception {
    playAsHero();
    press(UP);
    assertEquals(2, hero.state);
    waitFor("the top of the jump", new Check() {
      public boolean holds() {
        // y shrinks upward, so this waits for the hero to rise more than 30 px above the floor.
        return hero.y < 168 - 30;
      }
    }, 10);
    waitForHero("the landing", 4, 20);
    assertEquals(168, hero.y);
    // An UP jump lands at the same x. NUM3 jumps to the right and NUM1 turns left and jumps that
    // way.
    assertEquals(10, hero.x);

    press(Canvas.KEY_NUM3);
    waitForHero("the landing right", 4, 30);
    assertTrue(hero.x > 40);
    int x = hero.x;
    press(Canvas.KEY_NUM1);
    assertEquals(1, hero.direction);
    waitForHero("the landing left", 4, 30);
    assertTrue(hero.x < x - 30);
  }

  @Test
  public void theHeroLandsOnAMovingStone() throws Exception {
    playAsHero();
    run(new Runnable() {
      public void run() {
        // above the moving stone of stage 1 at x 275, y -10, below the platforms at y -75
        hero.x = 270;
        hero.y = -50;
        hero.direction = 1;
        hero.blinkTimer = 1000;
        // The large blinkTimer keeps enemies from interfering while the hero falls from above onto
        // the stone.
        hero.beginFall();
      }
    });
    waitFor("standing on the stone", new Check() {
      public boolean holds() {
        return screen.stage.onMovingPlatform;
      }
    }, 40);
    assertTrue(hero.y > -10 && hero.y < 40);
  }

  @Test
  public void fireBreathesAndTheSpecialAttackComesOnceALife() throws Exception {
    playAsHero();
    press(Canvas.KEY_NUM5);
    waitFor("a fire bullet", new Check() {
      public boolean holds() throws Exception {
        // NUM5 breathes one fire bullet of kind 1.
        return bullets().size() == 1 && ((Bullet) bullets().elementAt(0)).kind == 1;
      }
    }, 5);
    frames(8);
    press(Canvas.KEY_NUM0);
    waitFor("the volley", new Check() {
      public boolean holds() throws Exception {
        return bullets().size() > 20;
      }
    }, 20);
    assertFalse(hero.specialAttackReady);
    frames(25);
    press(Canvas.KEY_NUM0);
    frames(15);
    // A second NUM0 in the same life makes no volley, so no bullets are left once the first volley
    // is gone.
    assertEquals(0, bullets().size());
  }

  @Test
  public void theHudShowsHeartsForLivesAndTheHealthBar() throws Exception {
    playAsHero();
    run(new Runnable() {
      public void run() {
        screen.hazards.clear();
        screen.lives = 3;
        hero.health = 5;
      }
    });
    int[] frame = snapshot();
    // hearts (8 px placeholders) from x 30, the yellow bar at 25,15, 10 px a point of health
    assertEquals(0x808080, pixel(frame, 30 + 2 * 8 + 4, 5));
    assertEquals(0x202040, pixel(frame, 30 + 3 * 8 + 4, 5));
    assertEquals(0xFFFF00, pixel(frame, 25 + 49, 16));
    assertEquals(0x202040, pixel(frame, 25 + 51, 16));
  }

  @Test
  public void fallingThroughAHoleCostsALifeThenTheHeroStartsAgain() throws Exception {
    playAsHero();
    run(new Runnable() {
      public void run() {
        screen.lives = 2;
        hero.x = 95;
        // x 95 is over a hole in the floor, as theFloorLineHoldsTheHeroExceptOverAHole shows, so
        // the hero falls out and screen state 7 follows.
        hero.y = 182;
        hero.direction = 2;
      }
    });
    waitForState(7, 10);
    assertEquals(1, screen.lives);
    waitForState(3, 30);
    assertTrue(hero.active);
    // After the lost life, play resumes with the hero back at the start, at full health.
    assertEquals(10, hero.x);
    assertEquals(168, hero.y);
    assertEquals(7, hero.health);
  }

  @Test
  public void losingAllHealthCostsALife() throws Exception {
    playAsHero();
    run(new Runnable() {
      public void run() {
        screen.lives = 2;
        hero.health = 3;
        hero.blinkTimer = 0;
        screen.hazards.clear();
        // A kind 2 enemy costs 3, which takes health 3 to 0.
        screen.hazards.hazards.addElement(new Enemy(hero.y, 2, hero.x + 10, hero.x + 11));
      }
    });
    waitForState(7, 5);
    assertEquals(1, screen.lives);
    assertFalse(hero.active);
  }

  @Test
  public void heroDiedContinueRebuildsTheLevelObjects() throws Exception {
    playAsHero();
    run(new Runnable() {
      public void run() {
        screen.hazards.clear();
        screen.bullets.addBullet(new Bullet());
        hero.x = 200;
        hero.health = 2;
        // The continue command string handled by handleCommand rebuilds the level at once, in
        // state 3. That puts back 17 enemies, resets the hero and empties the bullets added just
        // before.
        screen.handleCommand("主角死亡继续");
        assertEquals(3, screen.state);
        assertEquals(17, screen.hazards.hazards.size());
        assertEquals(10, hero.x);
        assertEquals(7, hero.health);
      }
    });
    assertEquals(0, bullets().size());
  }

  @Test
  public void collisionDependsOnFacing() throws Exception {
    playAsHero();
    run(new Runnable() {
      public void run() {
        // the first platform of stage 1 spans x 0 to 40 at y 165: facing left the feet reach x - 5,
        // facing right x + 5
        hero.x = 37;
        hero.y = 170;
        hero.direction = 1;
        // false means the hero stands on something: facing left the feet test x 32, inside the
        // platform, and y snaps to 168, the platform's 165 + 3. Facing right they test x 42, past
        // its end, so true comes back and y is left alone.
        assertFalse(screen.stage.resolveCollision(hero));
        assertEquals(168, hero.y);
        hero.y = 170;
        hero.direction = 2;
        assertTrue(screen.stage.resolveCollision(hero));
        assertEquals(170, hero.y);
        // above the catch band the hero falls
        hero.x = 10;
        hero.y = 166;
        assertTrue(screen.stage.resolveCollision(hero));
      }
    });
  }

  @Test
  public void theFloorLineHoldsTheHeroExceptOverAHole() throws Exception {
    playAsHero();
    run(new Runnable() {
      public void run() {
        hero.direction = 2;
        hero.x = 95;
        hero.y = 190;
        // At x 95 facing right the hero is over the hole. At x 60 the floor line holds the hero at
        // y 182.
        assertTrue(screen.stage.resolveCollision(hero));
        hero.x = 60;
        assertFalse(screen.stage.resolveCollision(hero));
        assertEquals(182, hero.y);
        hero.x = 90;
        hero.direction = 1;
        // At x 90 the feet test x 85 facing left, which is floor, but x 95 facing right, which is
        // the hole.
        assertFalse(screen.stage.resolveCollision(hero));
        hero.direction = 2;
        assertTrue(screen.stage.resolveCollision(hero));
      }
    });
  }

  @Test
  public void theCameraStaysInsideTheLevel() throws Exception {
    playAsHero();
    run(new Runnable() {
      public void run() {
        GameLevel level = screen.stage;
        hero.state = 4;
        hero.x = 390;
        hero.y = 500;
        // followPlayer is called 20 times so the camera can reach its limit.
        for (int i = 0; i < 20; i++) {
          level.followPlayer(hero);
        }
        // scrollX stops at the level's 400 px width less the 176 px screen, and scrollY at 0 with
        // the hero low. With the hero high, scrollX stops at 0 and scrollY at 584 - 220.
        assertEquals(400 - 176, level.scrollX);
        assertEquals(0, level.scrollY);
        hero.x = 0;
        hero.y = -400;
        for (int i = 0; i < 20; i++) {
          level.followPlayer(hero);
        }
        assertEquals(0, level.scrollX);
        assertEquals(584 - 220, level.scrollY);
        // Scrolling left from scrollX 0 stays at 0.
        level.scrollBy(-6);
        assertEquals(0, level.scrollX);
      }
    });
  }

  @Test
  public void damageDependsOnTheEnemyKind() throws Exception {
    playAsHero();
    run(new Runnable() {
      public void run() {
        // The health cost for enemy kinds 0 to 6, by index. Each hit also sets blinkTimer to 25.
        int[] cost = { 2, 3, 3, 4, 5, 5, 4 };
        for (int kind = 0; kind <= 6; kind++) {
          hero.health = 7;
          hero.takeDamage(kind);
          assertEquals("kind " + kind, 7 - cost[kind], hero.health);
          assertEquals(25, hero.blinkTimer);
        }
        hero.health = 2;
        // A hit costing 3 against health 2 ends the hero's life and brings screen state 7.
        hero.takeDamage(3);
        assertFalse(hero.active);
        assertEquals(7, screen.state);
      }
    });
  }
}
