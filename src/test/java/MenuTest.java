import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The splash, the main menu, settings, help, about, the game menu and leaving the game. */
public class MenuTest {
  private GameScreen screen;

  @Before
  public void start() throws Exception {
    screen = Phone.start();
  }

  @After
  public void stop() throws Exception {
    Phone.stop();
  }

  private int selected() throws Exception {
    return ((Integer) Phone.field(Phone.menu(), "selectedItem")).intValue();
  }

  /** Red text (0xFF5555) anywhere in the rows from y 30 to 60. */
  private boolean textDrawn() throws Exception {
    int[] pixels = Phone.snapshot();
    for (int y = 30; y < 60; y++) {
      for (int x = 0; x < 176; x++) {
        if (Phone.pixel(pixels, x, y) == 0xFF5555) {
          return true;
        }
      }
    }
    return false;
  }

  @Test
  public void anyKeyLeavesTheSplashAndTheCursorSkipsLoadWithoutASave() throws Exception {
    assertEquals(1, Phone.menuState());
    Phone.press(Canvas.KEY_NUM7);
    assertEquals(2, Phone.menuState());
    Phone.press(Phone.DOWN);
    assertEquals(2, selected());
    Phone.press(Phone.UP);
    assertEquals(0, selected());
    Phone.press(Phone.UP);
    assertEquals(6, selected());
  }

  @Test
  public void settingsKeepTheChoiceOnFireOrLeftSoftKeyAndDropItOnRightSoftKey() throws Exception {
    Phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE);
    assertEquals(3, Phone.menuState());
    // the cursor starts on off: the right soft key drops it
    Phone.press(Phone.RIGHT_SOFT);
    assertEquals(2, Phone.menuState());
    assertTrue(Phone.menu().isSoundEnabled());

    Phone.press(Phone.FIRE, Phone.DOWN, Phone.LEFT_SOFT);
    assertFalse(Phone.menu().isSoundEnabled());
    Phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE);
    assertTrue(Phone.menu().isSoundEnabled());
    assertEquals(2, Phone.menuState());
  }

  @Test
  public void helpHasFourTopicsPagedWithUpAndDown() throws Exception {
    Phone.press(Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE);
    assertEquals(4, Phone.menuState());
    // story: three pages, no further
    Phone.press(Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.DOWN);
    assertEquals(2, ((Integer) Phone.field(Phone.menu(), "helpSubPage")).intValue());
    assertTrue(textDrawn());
    Phone.press(Phone.UP);
    assertEquals(1, ((Integer) Phone.field(Phone.menu(), "helpSubPage")).intValue());
    // rules and controls: two pages each; items: one
    int[] lastPage = { 1, 1, 0 };
    for (int topic = 1; topic <= 3; topic++) {
      Phone.press(Phone.RIGHT_SOFT, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.DOWN);
      assertEquals(topic, ((Integer) Phone.field(Phone.menu(), "helpPage")).intValue());
      assertEquals(lastPage[topic - 1], ((Integer) Phone.field(Phone.menu(), "helpSubPage")).intValue());
      assertTrue(textDrawn());
    }
    Phone.press(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
    assertEquals(2, Phone.menuState());
  }

  @Test
  public void aboutShowsTheCredits() throws Exception {
    Phone.press(Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
    assertEquals(7, Phone.menuState());
    assertTrue(textDrawn());
    Phone.press(Phone.RIGHT_SOFT);
    assertEquals(2, Phone.menuState());
  }

  @Test
  public void leftSoftKeyOrHidingTheScreenInPlayOpensTheGameMenu() throws Exception {
    Phone.play();
    Phone.press(Phone.LEFT_SOFT);
    assertEquals(0, screen.state);
    assertEquals(5, Phone.menuState());
    Phone.press(Phone.FIRE);
    assertEquals(3, screen.state);

    Phone.run(new Runnable() {
      public void run() {
        Display.getDisplay(Phone.midlet).setCurrent(new Form("call"));
      }
    });
    Phone.waitForState(0, 10);
    assertEquals(5, Phone.menuState());
    Phone.run(new Runnable() {
      public void run() {
        Display.getDisplay(Phone.midlet).setCurrent(screen);
      }
    });
    Phone.frames(2);
    assertEquals(0, screen.state);
  }

  private void assertQuits() throws Exception {
    MIDletBridge.getMIDletAccess(Phone.midlet).getDisplayAccess().keyPressed(Phone.FIRE);
    for (int wait = 0; wait < 50 && MIDletBridge.getCurrentMIDlet() == Phone.midlet; wait++) {
      Thread.sleep(100);
    }
    assertTrue(MIDletBridge.getCurrentMIDlet() != Phone.midlet);
  }

  @Test
  public void quitFromTheMainMenuEndsTheMidlet() throws Exception {
    Phone.press(Phone.FIRE, Phone.UP);
    assertQuits();
  }

  @Test
  public void quitFromTheGameMenuEndsTheMidlet() throws Exception {
    Phone.play();
    Phone.press(Phone.LEFT_SOFT, Phone.UP);
    assertQuits();
  }
}
