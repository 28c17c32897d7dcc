import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: GameScreen becomes current and its loop runs on a thread of its own until the
 * player quits.
 */
public class GameMIDlet extends MIDlet implements Runnable {
  private GameScreen screen;

  protected void startApp() {
    if (this.screen == null) {
      this.screen = new GameScreen();
      Display.getDisplay(this).setCurrent(this.screen);
      new Thread(this).start();
    }
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) {
  }

  public void run() {
    this.screen.runLoop();
    this.notifyDestroyed();
  }
}
