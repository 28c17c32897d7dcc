/*
 * Runs the menus through Phone's helpers: menuState and the menu's private fields, read by
 * reflection, show where the menu is after each key. Main menu items go from 0 to 6, with 1
 * skipped while there is no save and 6 reached by UP from the top. Pixel checks confirm that help
 * and about draw their text. The last tests pause and resume a game and end the MIDlet from either
 * menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The splash, the main menu, settings, help, about, the game menu and leaving the game. */
public class MenuTest extends Phone {

  private int selected() throws Exception {
    // Reads the menu's private cursor field by reflection.
    return ((Integer) field(menu(), "selectedItem")).intValue();
  }

  /** Red text (0xFF5555, smoothed at its edges) anywhere in the rows from y 30 to 60. */
  private boolean textDrawn() throws Exception {
    int[] pixels = snapshot();
    for (int y = 30; y < 60; y++) {
      for (int x = 0; x < 176; x++) {
        // The top byte of the 24-bit colour is red, so a red value above 0x80 counts, which also
        // catches text smoothed at its edges.
        if (pixel(pixels, x, y) >> 16 > 0x80) {
          return true;
        }
      }
    }
    return false;
  }

  @Test
  public void anyKeyLeavesTheSplashAndTheCursorSkipsLoadWithoutASave() throws Exception {
    assertEquals(1, menuState());
    press(Canvas.KEY_NUM7);
    assertEquals(2, menuState());
    press(DOWN);
    // Without a save, DOWN from item 0 skips item 1 and lands on 2, and UP from 0 wraps round to
    // 6.
    assertEquals(2, selected());
    press(UP);
    assertEquals(0, selected());
    press(UP);
    assertEquals(6, selected());
  }

  @Test
  public void settingsKeepTheChoiceOnFireOrLeftSoftKeyAndDropItOnRightSoftKey() throws Exception {
    // FIRE leaves the splash, DOWN moves to settings and FIRE opens them, giving menu state 3.
    press(FIRE, DOWN, FIRE);
    assertEquals(3, menuState());
    // the cursor starts on on, as the sound is
    press(FIRE);
    assertEquals(2, menuState());
    assertTrue(menu().isSoundEnabled());
    // off, dropped by the right soft key
    press(FIRE, DOWN, RIGHT_SOFT);
    assertTrue(menu().isSoundEnabled());

    // LEFT_SOFT keeps the choice just as FIRE does.
    press(FIRE, DOWN, LEFT_SOFT);
    assertFalse(menu().isSoundEnabled());
    press(FIRE, DOWN, FIRE);
    assertTrue(menu().isSoundEnabled());
    assertEquals(2, menuState());
  }

  @Test
  public void helpHasFourTopicsPagedWithUpAndDown() throws Exception {
    press(FIRE, DOWN, DOWN, FIRE);
    assertEquals(4, menuState());
    // story: three pages, no further
    press(FIRE, DOWN, DOWN, DOWN);
    // The story's pages run 0 to 2, and a third DOWN stays on 2.
    assertEquals(2, ((Integer) field(menu(), "helpSubPage")).intValue());
    assertTrue(textDrawn());
    press(UP);
    assertEquals(1, ((Integer) field(menu(), "helpSubPage")).intValue());
    // rules and controls: two pages each; items: one
    int[] lastPage = { 1, 1, 0 };
    for (int topic = 1; topic <= 3; topic++) {
      // RIGHT_SOFT goes back to the topic list, DOWN picks the next topic and FIRE opens it. Two
      // DOWNs then reach its last page or stop there.
      press(RIGHT_SOFT, DOWN, FIRE, DOWN, DOWN);
      assertEquals(topic, ((Integer) field(menu(), "helpPage")).intValue());
      assertEquals(lastPage[topic - 1], ((Integer) field(menu(), "helpSubPage")).intValue());
      assertTrue(textDrawn());
    }
    press(RIGHT_SOFT, RIGHT_SOFT);
    assertEquals(2, menuState());
  }

  @Test
  public void aboutShowsTheCredits() throws Exception {
    // About is item 5, and it opens menu state 7.
    press(FIRE, DOWN, DOWN, DOWN, DOWN, FIRE);
    assertEquals(7, menuState());
    assertTrue(textDrawn());
    press(RIGHT_SOFT);
    assertEquals(2, menuState());
  }

  @Test
  public void leftSoftKeyOrHidingTheScreenInPlayOpensTheGameMenu() throws Exception {
    play();
    // LEFT_SOFT in play pauses the game in screen state 0 with the game menu, menu state 5. FIRE
    // resumes play in state 3.
    press(LEFT_SOFT);
    assertEquals(0, screen.state);
    assertEquals(5, menuState());
    press(FIRE);
    assertEquals(3, screen.state);

    run(new Runnable() {
      public void run() {
        // Showing another Displayable hides the canvas, which also opens the game menu.
        Display.getDisplay(midlet).setCurrent(new Form("call"));
      }
    });
    waitForState(0, 10);
    assertEquals(5, menuState());
    run(new Runnable() {
      public void run() {
        Display.getDisplay(midlet).setCurrent(screen);
      }
    });
    // Bringing the canvas back leaves the game paused in state 0 rather than resuming it.
    frames(2);
    assertEquals(0, screen.state);
  }

  private void assertQuits() throws Exception {
    // FIRE goes straight through the emulator's display access, then the test waits up to 50 times
    // 100 ms for the MIDlet to stop being current.
    MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(FIRE);
    for (int wait = 0; wait < 50 && MIDletBridge.getCurrentMIDlet() == midlet; wait++) {
      Thread.sleep(100);
    }
    assertTrue(MIDletBridge.getCurrentMIDlet() != midlet);
  }

  @Test
  public void quitFromTheMainMenuEndsTheMidlet() throws Exception {
    // FIRE leaves the splash and UP wraps to item 6 for assertQuits to choose.
    press(FIRE, UP);
    assertQuits();
  }

  @Test
  public void quitFromTheGameMenuEndsTheMidlet() throws Exception {
    play();
    // UP moves the game menu's cursor to the entry that assertQuits chooses with FIRE.
    press(LEFT_SOFT, UP);
    assertQuits();
  }
}
