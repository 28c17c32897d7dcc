/*
 * Holds the enemies of the current level. buildLevel fills the list from a hard-coded table for
 * each level. save and load store a count followed by one record per enemy. draw updates and
 * renders the active enemies, and drops inactive ones in the same pass. Enemy movement advances
 * only inside draw, so enemies stand still whenever the screen skips drawing them.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class HazardManager {
  public Vector hazards;
  private GameScreen game;
  private int[][] layout;

  public HazardManager(GameScreen game) {
    this.game = game;
    this.hazards = new Vector();
    Enemy.loadImages();
  }

  public final void save(DataOutputStream stream) {
    try {
      stream.writeInt(this.hazards.size());
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    for (int index = 0; index < this.hazards.size(); index++) {
      ((Enemy) this.hazards.elementAt(index)).writeState(stream);
    }

  }

  public final void load(DataInputStream stream) {
    // Existing enemies are cleared first, so a load replaces the list instead of adding to it.
    this.clear();
    int count = 0;

    try {
      // If this read fails, count stays 0 and no enemies are restored.
      count = stream.readInt();
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    for (int index = 0; index < count; index++) {
      Enemy enemy = new Enemy();
      enemy.readState(stream);
      this.hazards.addElement(enemy);
    }

  }

  public final void clear() {
    this.hazards.removeAllElements();
  }

  public final void buildLevel() {
    this.clear();
    // Each table row holds four values that are passed in order to the Enemy constructor. A level
    // outside 1 to 4 keeps the previous table, and before any table is set no enemies are built.
    switch (this.game.level) {
    case 1:
      this.layout = new int[][] { { 0, 0, 17, 0 }, { -30, 0, 224, 0 },
          { -30, 0, 235, 0 }, { -250, 0, 299, 0 }, { -250, 0, 310, 0 },
          { 68, 1, 160, 215 }, { 120, 3, 90, 160 }, { 80, 3, 280, 365 },
          { -65, 3, 5, 100 }, { -150, 3, 305, 380 }, { 145, 4, 180, 250 },
          { -30, 4, 90, 200 }, { -190, 4, 170, 240 }, { 125, 5, 300, 315 },
          { 40, 5, 5, 100 }, { -70, 5, 250, 345 }, { -130, 5, 10, 55 }, };
      break;
    case 2:
      this.layout = new int[][] { { 170, 0, 55, 0 }, { 170, 0, 66, 0 },
          { 170, 0, 77, 0 }, { 170, 0, 88, 0 }, { -5, 0, 130, 0 },
          { -65, 0, 230, 0 }, { -65, 0, 241, 0 }, { -130, 0, 5, 0 },
          { -130, 0, 16, 0 }, { -130, 0, 27, 0 }, { -130, 0, 38, 0 },
          { 185, 1, 200, 255 }, { -65, 1, 160, 220 }, { 170, 2, 60, 125 },
          { 80, 2, 220, 250 }, { 45, 3, 200, 360 }, { -100, 3, 260, 340 },
          { -65, 3, 5, 100 }, { -290, 3, 120, 200 }, { 165, 4, 295, 315 },
          { 60, 4, 55, 75 }, { -240, 4, 40, 65 }, { -65, 5, 320, 370 },
          { -180, 5, 165, 195 }, };
      break;
    case 3:
      this.layout = new int[][] { { 125, 0, 300, 0 }, { 125, 0, 311, 0 },
          { 25, 0, 155, 0 }, { 25, 0, 166, 0 }, { -115, 0, 110, 0 },
          { -115, 0, 121, 0 }, { -275, 0, 55, 0 }, { -275, 0, 66, 0 },
          { 125, 1, 225, 255 }, { 125, 1, 300, 360 }, { 15, 1, 75, 100 },
          { 75, 2, 350, 370 }, { -70, 2, 130, 205 }, { 30, 3, 220, 330 },
          { -190, 3, 270, 380 }, { -290, 3, 100, 200 }, { 160, 4, 55, 70 },
          { -175, 4, 105, 120 }, { -315, 4, 260, 300 }, { -115, 5, 25, 90 },
          { -240, 5, 0, 40 }, { -315, 5, 340, 380 }, };
      break;
    case 4:
      this.layout = new int[][] { { -310, 6, 60, 140 }, { 105, 0, 305, 0 },
          { 105, 0, 316, 0 }, { 5, 0, 5, 0 }, { 5, 0, 16, 0 },
          { -230, 0, 300, 0 }, { -230, 0, 311, 0 }, { -265, 0, 130, 0 },
          { -265, 0, 141, 0 }, { -310, 0, 10, 0 }, { -310, 0, 21, 0 },
          { -310, 0, 32, 0 }, { -310, 0, 43, 0 }, { -260, 1, 50, 85 },
          { 80, 2, 225, 255 }, { 55, 2, 0, 30 }, { 0, 3, 110, 230 },
          { -100, 3, 250, 340 }, { -270, 3, 170, 300 }, { 160, 3, 70, 180 },
          { 120, 4, 350, 370 }, { -10, 4, 285, 305 }, { -45, 5, 345, 375 },
          { -70, 5, 25, 55 }, { -135, 5, 150, 180 }, { -170, 5, 280, 310 }, };
    }

    if (this.layout != null) {
      // One enemy is created per row, in table order.
      for (int index = 0; index < this.layout.length; index++) {
        Enemy enemy = new Enemy(this.layout[index][0], this.layout[index][1],
            this.layout[index][2], this.layout[index][3]);
        this.hazards.addElement(enemy);
      }
    }

  }

  public final void draw(Graphics g) {
    int index = 0;
    // The index advances only for kept enemies; a removal shifts the next one into the same slot.
    while (index < this.hazards.size()) {
      Enemy enemy = (Enemy) this.hazards.elementAt(index);
      if (enemy.active) {
        enemy.update();
        enemy.render(g);
        index++;
      } else {
        this.hazards.removeElementAt(index);
      }
    }
  }
}
