import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Base of the hero, the enemies, the bullets and the explosions. Positions are world coordinates
 * with y as the bottom edge; the level turns them into screen coordinates.
 */
public class Actor {
  /** The canvas, set once by GameScreen. */
  public static GameScreen game;
  /** The level, set by GameLevel's constructor. */
  public static GameLevel map;
  public int x;
  public int y;
  public int width;
  public int height;
  /** The hero's state (see PlayerSprite); 0 for the others. */
  public int state;
  /** The enemy's kind, or the bullet's: 1 and 4 the hero's, 2 and 3 an enemy's. */
  public int kind;
  public int frame;
  /** 1 left, 2 right. */
  public int direction;
  public boolean active;
  public boolean hit;
  public int hitTimer;
  public boolean hurt;
  public int hurtTimer;

  public static void bind(GameScreen screen) {
    game = screen;
  }

  public final void initDefaults() {
    this.active = true;
    this.frame = 0;
  }

  public void writeState(DataOutputStream stream) {
    try {
      stream.writeBoolean(this.active);
      stream.writeInt(this.x);
      stream.writeInt(this.y);
      stream.writeInt(this.width);
      stream.writeInt(this.height);
      stream.writeInt(this.state);
      stream.writeInt(this.kind);
      stream.writeInt(this.frame);
      stream.writeInt(this.direction);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void readState(DataInputStream stream) {
    try {
      this.active = stream.readBoolean();
      this.x = stream.readInt();
      this.y = stream.readInt();
      this.width = stream.readInt();
      this.height = stream.readInt();
      this.state = stream.readInt();
      this.kind = stream.readInt();
      this.frame = stream.readInt();
      this.direction = stream.readInt();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public final void moveX(int dx) {
    this.x += dx;
  }

  public final void moveY(int dy) {
    this.y += dy;
  }

  public final void faceLeft() {
    this.direction = 1;
  }

  public final void faceRight() {
    this.direction = 2;
  }

  public final void advanceFrame() {
    this.frame++;
  }

  public final void resetFrame() {
    this.frame = 0;
  }

  /**
   * Frames cycle 0, 1 ... last, then back to 0.
   */
  public final void animate(int last) {
    if (++this.frame > last) {
      this.frame = 0;
    }
  }

  public final void deactivate() {
    this.active = false;
  }
}
