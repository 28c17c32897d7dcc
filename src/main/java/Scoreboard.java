import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The stage's items: fruit (kind 1) gives one more life, a potion (kind 2) gives back 60% of the
 * hero's health, and the signpost (kind 3) on the top floor of stages 1 to 3 clears the stage.
 * Each takes effect once, on the hero's touch.
 */
public class Scoreboard {
  private static final int FULL_HEALTH = 7;
  private Vector items;
  private GameScreen game;
  private Image itemImage;

  public Scoreboard(GameScreen game) {
    this.game = game;
    this.items = new Vector();
    this.itemImage = GameUtils.loadImage("/images/item.png");
  }

  /**
   * Writes every item still in play, so a taken one stays taken.
   */
  public final void save(DataOutputStream stream) {
    try {
      stream.writeInt(this.items.size());
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    for (int index = 0; index < this.items.size(); index++) {
      ((Actor) this.items.elementAt(index)).writeState(stream);
    }
  }

  public final void load(DataInputStream stream) {
    this.items.removeAllElements();
    int count = 0;

    try {
      count = stream.readInt();
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    for (int index = 0; index < count; index++) {
      Actor item = new Actor();
      item.readState(stream);
      this.items.addElement(item);
    }
  }

  /**
   * Each row is {x, y, kind} in world coordinates, y the bottom edge: a platform's y + 3.
   */
  public final void reset() {
    this.items.removeAllElements();
    int[][] layout = null;
    switch (this.game.level) {
    case 1:
      layout = new int[][] { { 112, 38, 1 }, { 302, 123, 2 }, { 347, -252, 3 } };
      break;
    case 2:
      layout = new int[][] { { 172, 103, 2 }, { 122, -7, 1 }, { 362, -282, 3 } };
      break;
    case 3:
      layout = new int[][] { { 362, 73, 2 }, { 192, -72, 1 }, { 324, -317, 3 } };
      break;
    case 4:
      layout = new int[][] { { 302, 103, 2 }, { 282, -77, 1 }, { 62, -32, 2 } };
      break;
    }

    for (int index = 0; layout != null && index < layout.length; index++) {
      Actor item = new Actor();
      item.initDefaults();
      item.x = layout[index][0];
      item.y = layout[index][1];
      item.kind = layout[index][2];
      item.width = 16;
      item.height = 20;
      this.items.addElement(item);
    }
  }

  /**
   * Takes what the hero touches, then draws the rest. Taken items are removed, and the index
   * advances only past kept entries.
   */
  public final void draw(Graphics g) {
    int index = 0;
    while (index < this.items.size()) {
      Actor item = (Actor) this.items.elementAt(index);
      this.take(item);
      if (item.active) {
        if (this.game.stage.isVisible(item)) {
          GameUtils.drawImageRegion(g, this.itemImage, this.game.stage.toLocalX(item.x),
              this.game.stage.toLocalY(item.y) - item.height, item.width * (item.kind - 1), 0,
              item.width, item.height);
        }
        index++;
      } else {
        this.items.removeElementAt(index);
      }
    }
  }

  private void take(Actor item) {
    PlayerSprite player = this.game.player;
    // The same overlap test as the enemies', y being the bottom edge of both boxes.
    if (!player.active || item.x >= player.x + player.width || item.x + item.width <= player.x
        || item.y <= player.y - player.height || item.y - item.height >= player.y) {
      return;
    }

    switch (item.kind) {
    case 1:
      this.game.lives++;
      break;
    case 2:
      player.health = Math.min(FULL_HEALTH, player.health + FULL_HEALTH * 60 / 100);
      break;
    case 3:
      this.game.showLevelClear();
      break;
    }
    item.deactivate();
  }
}
