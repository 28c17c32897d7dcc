import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Saving with # or the game menu, loading from the main menu, and the ranking. */
public class SaveLoadTest extends Phone {

  private void assertSavePicture() throws Exception {
    assertTrue(new SaveManager().hasSaveFile());
    assertTrue(((Boolean) field(screen, "showDialog")).booleanValue());
    assertEquals(2, ((Byte) field(field(screen, "dialog"), "state")).byteValue());
  }

  private Vector items() throws Exception {
    return (Vector) field(screen.scoreboard, "items");
  }

  /** 主菜单 from the game menu: its fifth item. */
  private void toMainMenu() throws Exception {
    press(LEFT_SOFT, UP, UP, FIRE);
    assertEquals(2, menuState());
  }

  @Test
  public void hashOrTheGameMenuSavesAndShowsTheSavePicture() throws Exception {
    play();
    press('#');
    assertSavePicture();
    press('9');
    assertFalse(((Boolean) field(screen, "showDialog")).booleanValue());

    run(new Runnable() {
      public void run() {
        new SaveManager().deleteSave(screen);
      }
    });
    press(LEFT_SOFT, DOWN, FIRE);
    assertEquals(0, screen.state);
    assertSavePicture();
  }

  @Test
  public void loadRestoresTheStageLivesScoreAndPlacesOnlyOnce() throws Exception {
    play();
    loadStage(2);
    run(new Runnable() {
      public void run() {
        screen.lives = 3;
        screen.highScore = 700;
        screen.player.x = 20;
        ((Enemy) screen.hazards.hazards.elementAt(0)).x = 123;
        // a spent bullet and a finished explosion that no frame has dropped yet
        Bullet spent = new Bullet();
        spent.deactivate();
        screen.bullets.addBullet(spent);
        Explosion done = new Explosion();
        done.deactivate();
        screen.effects.add(done);
        screen.keyPressed('#');
      }
    });
    final int items = items().size();
    press('9');
    toMainMenu();
    run(new Runnable() {
      public void run() {
        screen.lives = 1;
        screen.level = 1;
      }
    });

    press(DOWN, FIRE);
    assertEquals(1, screen.state);
    waitForState(3, 30);
    assertEquals(2, screen.level);
    assertEquals(3, screen.lives);
    assertEquals(700, screen.highScore);
    assertEquals(20, screen.player.x);
    assertEquals(123, ((Enemy) screen.hazards.hazards.elementAt(0)).x);
    assertEquals(items, items().size());

    // resumed once: the save is gone and the cursor skips 载入进度 again
    assertFalse(new SaveManager().hasSaveFile());
    toMainMenu();
    press(DOWN);
    assertEquals(2, ((Integer) field(menu(), "selectedItem")).intValue());
  }

  @Test
  public void aSaveFromAnEarlierRunLoadsAtStartup() throws Exception {
    play();
    loadStage(2);
    press('#', '9');
    final byte[][] saved = new byte[1][];
    run(new Runnable() {
      public void run() {
        try {
          RecordStore store = RecordStore.openRecordStore("save", false);
          saved[0] = store.getRecord(1);
          store.closeRecordStore();
        } catch (Exception ex) {
          throw new RuntimeException(ex);
        }
      }
    });
    stop();

    start();
    run(new Runnable() {
      public void run() {
        try {
          RecordStore store = RecordStore.openRecordStore("save", true);
          store.addRecord(saved[0], 0, saved[0].length);
          store.closeRecordStore();
          // as when the menu is built with the record already there
          Method refresh = GameMenu.class.getDeclaredMethod("refreshSaveData");
          refresh.setAccessible(true);
          refresh.invoke(menu());
        } catch (Exception ex) {
          throw new RuntimeException(ex);
        }
      }
    });
    press(Canvas.KEY_NUM5, DOWN, FIRE);
    waitForState(3, 30);
    assertEquals(2, screen.level);
    assertEquals(24, screen.hazards.hazards.size());
  }

  @Test
  public void leavingPlayEntersTheScoreInTheRanking() throws Exception {
    play();
    run(new Runnable() {
      public void run() {
        screen.highScore = 900;
      }
    });
    toMainMenu();
    press(DOWN, DOWN, DOWN, FIRE);
    assertEquals(6, menuState());
    assertArrayEquals(new int[] { 900, 0, 0, 0, 0 }, (int[]) field(menu(), "highScores"));
  }

  @Test
  public void aScoreTakesItsPlaceAndALowerOneLeavesTheRankingAsItWas() throws Exception {
    new ScoreStore().write(new int[] { 500, 400, 300, 200, 100 });
    play();
    run(new Runnable() {
      public void run() {
        screen.highScore = 50;
      }
    });
    toMainMenu();
    assertArrayEquals(new int[] { 500, 400, 300, 200, 100 }, new ScoreStore().getScores());

    press(FIRE);
    waitForState(3, 30);
    press('9');
    run(new Runnable() {
      public void run() {
        screen.highScore = 450;
      }
    });
    toMainMenu();
    assertArrayEquals(new int[] { 500, 450, 400, 300, 200 }, new ScoreStore().getScores());
  }
}
