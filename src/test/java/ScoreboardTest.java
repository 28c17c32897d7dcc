import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** The signpost, the fruit and the potions. */
public class ScoreboardTest extends Phone {

  @Before
  public void inPlay() throws Exception {
    play();
  }

  private Vector items() throws Exception {
    return (Vector) field(screen.scoreboard, "items");
  }

  /** Puts the hero on the item of the kind, standing on its platform. */
  private void touch(final int kind) throws Exception {
    final Vector items = items();
    run(new Runnable() {
      public void run() {
        for (int i = 0; i < items.size(); i++) {
          Actor item = (Actor) items.elementAt(i);
          if (item.kind == kind) {
            screen.player.x = item.x - 5;
            screen.player.y = item.y;
            screen.player.blinkTimer = 1000;
            return;
          }
        }
        throw new AssertionError("no item of kind " + kind);
      }
    });
    frames(3);
  }

  private void setHealth(final int health) throws Exception {
    run(new Runnable() {
      public void run() {
        screen.player.health = health;
      }
    });
  }

  private int count(int kind) throws Exception {
    int count = 0;
    for (int i = 0; i < items().size(); i++) {
      count += ((Actor) items().elementAt(i)).kind == kind ? 1 : 0;
    }
    return count;
  }

  @Test
  public void theSignpostClearsTheStage() throws Exception {
    touch(3);
    waitForState(5, 1);
    waitFor("the 01 screen", new Check() {
      public boolean holds() {
        return SmsPayScreen.getInstance().isVisible() && "01".equals(SmsPayScreen.getInstance().getPayCode());
      }
    }, 40);
  }

  @Test
  public void fruitAddsALifeAndAPotionGivesBack60PercentNeverAboveFull() throws Exception {
    loadStage(4);
    assertEquals(0, count(3));
    touch(1);
    assertEquals(2, screen.lives);
    assertEquals(0, count(1));

    setHealth(2);
    touch(2);
    assertEquals(2 + 4, screen.player.health);
    setHealth(5);
    touch(2);
    assertEquals(7, screen.player.health);
    assertEquals(0, count(2));
    assertEquals(2, screen.lives);
  }

  @Test
  public void aTakenItemStaysTakenAcrossSaveAndLoad() throws Exception {
    touch(1);
    assertEquals(2, screen.lives);
    press('#', '9', LEFT_SOFT, UP, UP, FIRE);
    press(DOWN, FIRE);
    waitForState(3, 30);
    frames(3);
    assertEquals(2, screen.lives);
    assertEquals(0, count(1));
    assertEquals(1, count(2));
  }
}
