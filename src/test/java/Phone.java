import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game as the phone does, from GameMIDlet in MicroEmulator without a window, and
 * reaches the running GameScreen: a new phone for each test. Keys and the test's own reads and
 * writes go through the phone's event queue, between the frames that the MIDlet's loop paints.
 */
public abstract class Phone {
  public static final int LEFT_SOFT = -6;
  public static final int RIGHT_SOFT = -7;
  public static final int UP = -1;
  public static final int DOWN = -2;
  public static final int LEFT = -3;
  public static final int RIGHT = -4;
  public static final int FIRE = -5;

  static MIDlet midlet;
  static GameScreen screen;

  @Before
  public void startPhone() throws Exception {
    start();
  }

  @After
  public void stopPhone() throws Exception {
    stop();
  }

  /** A new game phone: the MIDlet started, its screen current and the splash painted. */
  static GameScreen start() throws Exception {
    Headless.main(new String[] { "--appclassloader", "system", "GameMIDlet" });
    long end = System.currentTimeMillis() + 20000;
    while (System.currentTimeMillis() < end) {
      MIDlet current = MIDletBridge.getCurrentMIDlet();
      if (current instanceof GameMIDlet && Display.getDisplay(current).getCurrent() instanceof GameScreen) {
        midlet = current;
        screen = (GameScreen) Display.getDisplay(current).getCurrent();
        frames(2);
        return screen;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("the MIDlet did not show GameScreen");
  }

  /** Ends the game's loop, as 退出游戏 does, so that the next phone runs alone. */
  static void stop() throws Exception {
    // the pay screen is one for the whole program
    if (SmsPayScreen.getInstance().isVisible()) {
      SmsPayScreen.getInstance().handleKey(RIGHT_SOFT);
    }
    if (screen != null && !((Boolean) field(screen, "exitRequested")).booleanValue()) {
      setField(screen, "exitRequested", Boolean.TRUE);
      Thread.sleep(300);
    }
    screen = null;
  }

  /** Runs the action on the phone's event thread, between two frames, and waits for it. */
  static void run(final Runnable action) throws Exception {
    final Throwable[] failure = new Throwable[1];
    final Object done = new Object();
    final boolean[] ran = new boolean[1];
    synchronized (done) {
      Display.getDisplay(midlet).callSerially(new Runnable() {
        public void run() {
          try {
            action.run();
          } catch (Throwable t) {
            failure[0] = t;
          }
          synchronized (done) {
            ran[0] = true;
            done.notifyAll();
          }
        }
      });
      long end = System.currentTimeMillis() + 10000;
      while (!ran[0] && System.currentTimeMillis() < end) {
        done.wait(100);
      }
    }
    if (!ran[0]) {
      throw new AssertionError("the phone's event thread did not answer");
    }
    if (failure[0] instanceof Error) {
      throw (Error) failure[0];
    }
    if (failure[0] != null) {
      throw new RuntimeException(failure[0]);
    }
  }

  /** Presses and releases a key as the phone's keypad does, then lets one frame pass. */
  static void press(int key) throws Exception {
    MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(key);
    MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(key);
    frames(1);
  }

  static void press(int... keys) throws Exception {
    for (int key : keys) {
      press(key);
    }
  }

  /** Holds a key down for the given number of frames. */
  static void hold(int key, int count) throws Exception {
    MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(key);
    frames(count);
    MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(key);
    frames(1);
  }

  /** Lets the MIDlet's loop paint about this many frames (it paints one each 100 ms). */
  static void frames(int count) throws Exception {
    Thread.sleep(count * 100L + 30);
    run(new Runnable() {
      public void run() {
      }
    });
  }

  interface Check {
    boolean holds() throws Exception;
  }

  /** Waits, frame by frame, until the check holds on the event thread. */
  static void waitFor(String what, final Check check, int maxFrames) throws Exception {
    final boolean[] holds = new boolean[1];
    for (int frame = 0; frame <= maxFrames; frame++) {
      run(new Runnable() {
        public void run() {
          try {
            holds[0] = check.holds();
          } catch (Exception ex) {
            throw new RuntimeException(ex);
          }
        }
      });
      if (holds[0]) {
        return;
      }
      Thread.sleep(100);
    }
    throw new AssertionError("not reached: " + what);
  }

  static void waitForState(final int state, int maxFrames) throws Exception {
    waitFor("game state " + state, new Check() {
      public boolean holds() {
        return screen.state == state;
      }
    }, maxFrames);
  }

  /** A private field of the game's own objects. */
  static Object field(Object owner, String name) throws Exception {
    Field field = owner.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field.get(owner);
  }

  static void setField(Object owner, String name, Object value) throws Exception {
    Field field = owner.getClass().getDeclaredField(name);
    field.setAccessible(true);
    field.set(owner, value);
  }

  static GameMenu menu() throws Exception {
    return (GameMenu) field(screen, "menu");
  }

  static int menuState() throws Exception {
    return ((Integer) field(menu(), "screenState")).intValue();
  }

  /** Paints the next frame, as the loop would, into an image and returns its pixels. */
  static int[] snapshot() throws Exception {
    final int[] pixels = new int[176 * 220];
    run(new Runnable() {
      public void run() {
        Image image = Image.createImage(176, 220);
        screen.paint(image.getGraphics());
        image.getRGB(pixels, 0, 176, 0, 0, 176, 220);
      }
    });
    return pixels;
  }

  static int pixel(int[] pixels, int x, int y) {
    return pixels[y * 176 + x] & 0xFFFFFF;
  }

  static Vector bullets() throws Exception {
    return (Vector) field(screen.bullets, "bullets");
  }

  /** Runs the loading steps for the stage, as the paid 01 screen does, and closes the hint. */
  static void loadStage(final int stage) throws Exception {
    run(new Runnable() {
      public void run() {
        screen.level = stage;
        screen.state = 1;
      }
    });
    waitForState(3, 40);
    press(Canvas.KEY_NUM9);
  }

  /** From the splash: any key, then 新游戏, through the 11 loading steps into stage 1. */
  static void newGame() throws Exception {
    press(Canvas.KEY_NUM5);
    press(FIRE);
    waitForState(3, 40);
  }

  /** A new game with the hint closed: key 9 closes it and does nothing in play. */
  static void play() throws Exception {
    newGame();
    press(Canvas.KEY_NUM9);
  }
}
