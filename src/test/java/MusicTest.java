import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The music follows the sound setting. The build points ALSA at its null device (asound.conf), so
 * the MIDI sequencer runs on a machine without a sound card.
 */
public class MusicTest extends Phone {

  private boolean playing() throws Exception {
    return ((MusicPlayer) field(screen, "music")).isPlaying();
  }

  @Test
  public void musicPlaysInPlayOnlyWithSoundOn() throws Exception {
    play();
    assertTrue(playing());
    press(LEFT_SOFT);
    assertFalse(playing());

    // 设置 in the game menu: off, then 继续游戏
    press(DOWN, DOWN, FIRE, DOWN, FIRE, UP, UP, FIRE);
    assertFalse(menu().isSoundEnabled());
    frames(2);
    assertFalse(playing());

    // on again, and play resumes with the music
    press(LEFT_SOFT, DOWN, DOWN, FIRE, DOWN, FIRE);
    press(UP, UP, FIRE);
    assertTrue(playing());
  }
}
