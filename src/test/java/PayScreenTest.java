import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The SMS pay screens: the next stage, one more life; unpaid, nothing is given. */
public class PayScreenTest extends Phone {
  private SmsPayScreen pay = SmsPayScreen.getInstance();

  @Before
  public void inPlay() throws Exception {
    play();
  }

  @After
  public void backToUnpaid() throws Exception {
    org.microemu.cldc.sms.Connection.answerPaid(false);
  }

  private void waitForPayScreen(final String code, int frames) throws Exception {
    waitFor("the " + code + " screen", new Check() {
      public boolean holds() {
        return pay.isVisible() && code.equals(pay.getPayCode());
      }
    }, frames);
  }

  @Test
  public void aClearedStageOffersTheNextStageOnlyWhenPaid() throws Exception {
    run(new Runnable() {
      public void run() {
        screen.showLevelClear();
      }
    });
    assertEquals(5, screen.state);
    waitForPayScreen("01", 40);

    press(LEFT_SOFT);
    assertEquals(1, screen.level);
    assertEquals(5, screen.state);

    run(new Runnable() {
      public void run() {
        screen.keyPressed(RIGHT_SOFT);
        assertFalse(pay.isVisible());
      }
    });

    waitForPayScreen("01", 5);
    org.microemu.cldc.sms.Connection.answerPaid(true);
    press(LEFT_SOFT);
    assertFalse(pay.isVisible());
    assertEquals(2, screen.level);
    waitForState(3, 30);
    assertEquals(24, screen.hazards.hazards.size());

    // the next cleared stage shows its own 25 frames before asking
    run(new Runnable() {
      public void run() {
        screen.showLevelClear();
      }
    });
    frames(10);
    assertEquals(5, screen.state);
    assertFalse(pay.isVisible());
  }

  @Test
  public void keySevenOffersOneMoreLifeOnlyWhenPaid() throws Exception {
    press(Canvas.KEY_NUM7);
    waitForPayScreen("07", 1);
    press(LEFT_SOFT);
    assertFalse(pay.isVisible());
    assertEquals(1, screen.lives);

    press(Canvas.KEY_NUM7);
    org.microemu.cldc.sms.Connection.answerPaid(true);
    press(LEFT_SOFT);
    assertEquals(2, screen.lives);
    assertEquals(3, screen.state);
  }

  @Test
  public void unpaidAfterTheLastLifeTheGameIsOver() throws Exception {
    run(new Runnable() {
      public void run() {
        screen.player.x = 95;
        screen.player.y = 182;
      }
    });
    waitForState(7, 10);
    assertEquals(0, screen.lives);
    waitForPayScreen("07", 30);
    press(LEFT_SOFT);
    assertEquals(9, screen.state);
    waitForState(0, 40);
    assertEquals(2, menuState());
  }
}
