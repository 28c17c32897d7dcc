/*
 * Draws a short-lived effect: either the explosion animation (kind 1) or a number that rises on
 * screen (every other kind, stored as kind 2). render both draws the effect and advances it, and
 * deactivates it after its last frame, so it must be called once per frame. x and y are used as
 * given, with no map conversion, so they are screen coordinates.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Explosion extends Actor
{
    private static Image explodeImage;
    
    public Explosion() {
    }
    
    /**
     * Any kind other than 1 stores its value in width and becomes kind 2. render passes that width
     * to GameLevel.drawNumber.
     */
    public Explosion(final int x, final int y, final int kind) {
        this.active = true;
        this.x = x;
        this.y = y;
        this.resetFrame();
        this.kind = kind;
        switch (this.kind) {
            case 1: {
                this.width = 45;
                this.height = 46;
                break;
            }
            default: {
                this.width = kind;
                this.kind = 2;
                break;
            }
        }
    }
    
    public final void writeState(final DataOutputStream dos) {
        super.writeState(dos);
    }
    
    public final void readState(final DataInputStream dis) {
        super.readState(dis);
    }
    
    public static void loadImages() {
        if (Explosion.explodeImage == null) {
            Explosion.explodeImage = GameUtils.loadImage("/images/explode.png");
        }
    }
    
    public final void render(final Graphics g) {
        switch (this.kind) {
            case 1: {
                // The explosion draws column frame of its 45-pixel-wide strip and deactivates once
                // frame has reached 4.
                GameUtils.drawImageRegion(g, Explosion.explodeImage, this.x, this.y - this.height, this.width * this.frame, 0, this.width, this.height);
                if (this.frame >= 4) {
                    this.deactivate();
                    break;
                }
                this.advanceFrame();
                break;
            }
            case 2: {
                // The number moves by -6 in y on each frame and is deactivated once frame reaches
                // 8.
                GameLevel.drawNumber(g, this.width, 3, this.x, this.y);
                if (this.frame >= 8) {
                    this.deactivate();
                    break;
                }
                this.moveY(-6);
                this.advanceFrame();
                break;
            }
        }
    }
}
