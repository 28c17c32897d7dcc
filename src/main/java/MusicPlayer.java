import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Background music through MMAPI. Without a sound device the player cannot be made, and every
 * call does nothing.
 */
public class MusicPlayer {
  private Player player;

  public final void open(String path) {
    try {
      this.player = Manager.createPlayer(this.getClass().getResourceAsStream(path), "audio/midi");
      this.player.realize();
    } catch (Exception ex) {
      ex.printStackTrace();
      this.player = null;
    }
  }

  /**
   * -1 loops for ever.
   */
  public final void setLoop(int count) {
    if (this.player != null) {
      this.player.setLoopCount(count);
    }
  }

  public final boolean isPlaying() {
    return this.player != null && this.player.getState() == Player.STARTED;
  }

  public final void play() {
    try {
      if (this.player != null) {
        this.player.start();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public final void stop() {
    try {
      if (this.player != null) {
        this.player.stop();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
