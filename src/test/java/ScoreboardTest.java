import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The signpost, the fruit and the potions. */
public class ScoreboardTest {
  private GameScreen screen;

  @Before
  public void start() throws Exception {
    screen = Phone.start();
    Phone.play();
  }

  @After
  public void stop() throws Exception {
    SmsPayScreen pay = SmsPayScreen.getInstance();
    if (pay.isVisible()) {
      pay.handleKey(Phone.RIGHT_SOFT);
    }
    Phone.stop();
  }

  private Vector items() throws Exception {
    return (Vector) Phone.field(screen.scoreboard, "items");
  }

  /** Puts the hero on the item of the kind, standing on its platform. */
  private void touch(final int kind, final int skip) throws Exception {
    final Vector items = items();
    Phone.run(new Runnable() {
      public void run() {
        int left = skip;
        for (int i = 0; i < items.size(); i++) {
          Actor item = (Actor) items.elementAt(i);
          if (item.kind == kind && left-- == 0) {
            screen.player.x = item.x - 5;
            screen.player.y = item.y;
            screen.player.blinkTimer = 1000;
            return;
          }
        }
        throw new AssertionError("no item of kind " + kind);
      }
    });
    Phone.frames(3);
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
    touch(3, 0);
    Phone.waitForState(5, 1);
    Phone.waitFor("the 01 screen", new Phone.Check() {
      public boolean holds() {
        return SmsPayScreen.getInstance().isVisible() && "01".equals(SmsPayScreen.getInstance().getPayCode());
      }
    }, 40);
  }

  @Test
  public void fruitAddsALifeAndAPotionGivesBack60PercentNeverAboveFull() throws Exception {
    Phone.loadStage(4);
    assertEquals(0, count(3));
    touch(1, 0);
    assertEquals(2, screen.lives);
    assertEquals(0, count(1));

    screen.player.lives = 2;
    touch(2, 0);
    assertEquals(2 + 4, screen.player.lives);
    screen.player.lives = 5;
    touch(2, 0);
    assertEquals(7, screen.player.lives);
    assertEquals(0, count(2));
    assertEquals(2, screen.lives);
  }

  @Test
  public void aTakenItemStaysTakenAcrossSaveAndLoad() throws Exception {
    touch(1, 0);
    assertEquals(2, screen.lives);
    Phone.press('#', '9', Phone.LEFT_SOFT, Phone.UP, Phone.UP, Phone.FIRE);
    Phone.press(Phone.DOWN, Phone.FIRE);
    Phone.waitForState(3, 30);
    Phone.frames(3);
    assertEquals(2, screen.lives);
    assertEquals(0, count(1));
    assertEquals(1, count(2));
  }
}
