import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The music follows the sound setting. The build points ALSA at its null device (asound.conf), so
 * the MIDI sequencer runs on a machine without a sound card.
 */
public class MusicTest {
  private GameScreen screen;

  @Before
  public void start() throws Exception {
    screen = Phone.start();
  }

  @After
  public void stop() throws Exception {
    Phone.stop();
  }

  private boolean playing() throws Exception {
    return ((MusicPlayer) Phone.field(screen, "music")).isPlaying();
  }

  @Test
  public void musicPlaysInPlayOnlyWithSoundOn() throws Exception {
    Phone.play();
    assertTrue(playing());
    Phone.press(Phone.LEFT_SOFT);
    assertFalse(playing());

    // 设置 in the game menu: off, then 继续游戏
    Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.FIRE, Phone.UP, Phone.UP, Phone.FIRE);
    assertFalse(Phone.menu().isSoundEnabled());
    Phone.frames(2);
    assertFalse(playing());

    // on again, and play resumes with the music
    Phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE);
    Phone.press(Phone.UP, Phone.UP, Phone.FIRE);
    assertTrue(playing());
  }
}
