/*
 * Keeps the list of running explosions, writes and reads them as a count followed by one record
 * per entry, and draws the live ones each frame. The same pass in draw drops finished entries, so
 * the list shrinks as effects end. Construction loads the explosion images once.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class EffectManager {
  private Vector items = new Vector();

  public EffectManager() {
    Explosion.loadImages();
  }

  public final void save(DataOutputStream stream) {
    try {
      stream.writeInt(items.size());
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    // Every entry is written, inactive ones too, so the count matches the records that follow.
    for (int index = 0; index < items.size(); index++) {
      ((Explosion) items.elementAt(index)).writeState(stream);
    }

  }

  public final void load(DataInputStream stream) {
    int count = 0;

    try {
      // If this read fails, count stays 0 and no entries are read.
      count = stream.readInt();
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    for (int index = 0; index < count; index++) {
      Explosion explosion = new Explosion();
      explosion.readState(stream);
      // Loaded entries are appended to whatever the list already holds.
      add(explosion);
    }

  }

  public void draw(Graphics g) {
    int index = 0;
    // The index advances only when an entry is kept; after a removal the next entry shifts into
    // the same slot, so none is skipped.
    while (index < items.size()) {
      Explosion explosion = (Explosion) items.elementAt(index);
      if (explosion.active) {
        explosion.render(g);
        index++;
      } else {
        items.removeElementAt(index);
      }
    }

  }

  public final void clear() {
    items.removeAllElements();
  }

  public final void add(Explosion explosion) {
    items.addElement(explosion);
  }

  public final void spawnDefault(int x, int y) {
    // Type 1 is the default explosion kind.
    add(new Explosion(x, y, 1));
  }

  public final void spawn(int x, int y, int type) {
    add(new Explosion(x, y, type));
  }
}
