/*
 * Holds the live bullets for a GameScreen: each frame renderBullets draws every active bullet,
 * tests it for hits and drops inactive ones in the same pass. Bullets of kinds 1 and 4 are tested
 * against game.hazards.hazards, kinds 2 and 3 against game.player, and any other kind is only
 * drawn. saveBullets and loadBullets move the list through a data stream. loadBullets appends to
 * the list already held, so clearBullets must come first when the list is being replaced.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class BulletManager
{
    private Vector bullets;
    private GameScreen game;
    
    public BulletManager(final GameScreen game) {
        this.game = game;
        this.bullets = new Vector();
        Bullet.loadBulletImages();
    }
    
    /**
     * Writes an int count, then one Bullet record per bullet, active or not. loadBullets reads the
     * count and then that many records.
     */
    public final void saveBullets(final DataOutputStream dos) {
        try {
            dos.writeInt(this.bullets.size());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        for (int i = 0; i < this.bullets.size(); ++i) {
            ((Bullet) this.bullets.elementAt(i)).writeState(dos);
        }
    }
    
    public final void loadBullets(final DataInputStream dis) {
        int count = 0;
        try {
            count = dis.readInt();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // If reading the count fails, count stays 0 and no records are read.
        for (int i = 0; i < count; ++i) {
            final Bullet bullet = new Bullet();
            bullet.readState(dis);
            this.addBullet(bullet);
        }
    }
    
    public void addBullet(final Bullet bullet) {
        this.bullets.addElement(bullet);
    }
    
    public void renderBullets(final Graphics g, final PlayerSprite player) {
        int i = 0;
        // i only advances when the bullet at it stays. removeElementAt shifts the next bullet into
        // slot i, so none is skipped. Example: with [inactive, active], slot 0 is removed and the
        // active bullet, now in slot 0, is handled next.
        while (i < this.bullets.size()) {
            final Bullet bullet = (Bullet) this.bullets.elementAt(i);
            if (bullet.active) {
                bullet.drawBullet(g);
                switch (bullet.kind) {
                    case 1:
                    case 4: {
                        bullet.checkEnemyHits(this.game.hazards.hazards);
                        break;
                    }
                    case 2:
                    case 3: {
                        bullet.checkPlayerHit(this.game.player);
                        break;
                    }
                }
                ++i;
            }
            else {
                this.bullets.removeElementAt(i);
            }
        }
    }
    
    public void clearBullets() {
        this.bullets.removeAllElements();
    }
}
