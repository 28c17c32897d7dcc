import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Saving with # or the game menu, loading from the main menu, and the ranking. */
public class SaveLoadTest {
  private GameScreen screen;

  @Before
  public void start() throws Exception {
    screen = Phone.start();
  }

  @After
  public void stop() throws Exception {
    Phone.stop();
  }

  private void assertSavePicture() throws Exception {
    assertTrue(new SaveManager().hasSaveFile());
    assertTrue(((Boolean) Phone.field(screen, "showDialog")).booleanValue());
    assertEquals(2, ((Byte) Phone.field(Phone.field(screen, "dialog"), "state")).byteValue());
  }

  /** 主菜单 from the game menu: its fifth item. */
  private void toMainMenu() throws Exception {
    Phone.press(Phone.LEFT_SOFT, Phone.UP, Phone.UP, Phone.FIRE);
    assertEquals(2, Phone.menuState());
  }

  @Test
  public void hashOrTheGameMenuSavesAndShowsTheSavePicture() throws Exception {
    Phone.play();
    Phone.press('#');
    assertSavePicture();
    Phone.press('9');
    assertFalse(((Boolean) Phone.field(screen, "showDialog")).booleanValue());

    Phone.run(new Runnable() {
      public void run() {
        new SaveManager().deleteSave(screen);
      }
    });
    Phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.FIRE);
    assertEquals(0, screen.state);
    assertSavePicture();
  }

  @Test
  public void loadRestoresTheStageLivesScoreAndPlacesOnlyOnce() throws Exception {
    Phone.play();
    Phone.loadStage(2);
    Phone.run(new Runnable() {
      public void run() {
        screen.lives = 3;
        screen.highScore = 700;
        screen.player.x = 20;
        ((Enemy) screen.hazards.hazards.elementAt(0)).x = 123;
      }
    });
    Phone.press('#', '9');
    toMainMenu();
    Phone.run(new Runnable() {
      public void run() {
        screen.lives = 1;
        screen.level = 1;
      }
    });

    Phone.press(Phone.DOWN, Phone.FIRE);
    assertEquals(1, screen.state);
    Phone.waitForState(3, 30);
    assertEquals(2, screen.level);
    assertEquals(3, screen.lives);
    assertEquals(700, screen.highScore);
    assertEquals(20, screen.player.x);
    assertEquals(123, ((Enemy) screen.hazards.hazards.elementAt(0)).x);

    // resumed once: the save is gone and the cursor skips 载入进度 again
    assertFalse(new SaveManager().hasSaveFile());
    toMainMenu();
    Phone.press(Phone.DOWN);
    assertEquals(2, ((Integer) Phone.field(Phone.menu(), "selectedItem")).intValue());
  }

  @Test
  public void leavingPlayEntersTheScoreInTheRanking() throws Exception {
    Phone.play();
    Phone.run(new Runnable() {
      public void run() {
        screen.highScore = 900;
      }
    });
    toMainMenu();
    Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
    assertEquals(6, Phone.menuState());
    assertArrayEquals(new int[] { 900, 0, 0, 0, 0 }, (int[]) Phone.field(Phone.menu(), "highScores"));
  }

  @Test
  public void aScoreTakesItsPlaceAndALowerOneLeavesTheRankingAsItWas() throws Exception {
    new ScoreStore().write(new int[] { 500, 400, 300, 200, 100 });
    Phone.play();
    Phone.run(new Runnable() {
      public void run() {
        screen.highScore = 50;
      }
    });
    toMainMenu();
    assertArrayEquals(new int[] { 500, 400, 300, 200, 100 }, new ScoreStore().getScores());

    Phone.press(Phone.FIRE);
    Phone.waitForState(3, 30);
    Phone.press('9');
    Phone.run(new Runnable() {
      public void run() {
        screen.highScore = 450;
      }
    });
    toMainMenu();
    assertArrayEquals(new int[] { 500, 450, 400, 300, 200 }, new ScoreStore().getScores());
  }
}
