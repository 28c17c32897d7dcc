/*
 * Shared helpers for the fixed 176×204 screen: a small system font, image loading, clipped and
 * column-by-column image drawing, multi-line text layout and a random range. Every clipped draw
 * ends by restoring a full-screen clip, so callers get back an unclipped Graphics.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameUtil {

    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    
    private static final Random random = new Random();
    public static final String[] infoLines = { "\u5f00\u53d1\u5546\uff1a\u793a\u4f8b", "\u6e38\u620f\u56e2\u961f", "\u5206\u9500\u5546\uff1a\u6837\u672c", "\u53d1\u884c\u90e8", "\u5ba2\u670d\u7535\u8bdd:", "000-0000000", "\u7248\u672c\u53f7\uff1ajava 2.0" };

    /**
     * "/images/save.png" becomes "/save.png", since substring(7) drops the first seven characters.
     * On failure it prints the path and returns null, which callers then draw.
     */
    public static Image loadImage(String path) {
        Image image = null;
        if (path.indexOf("/images") != -1) {
            path = path.substring(7);
        }
        
        try {
            image = Image.createImage(path);
        } catch (Exception ex) {
            System.out.println("path" + path);
            ex.printStackTrace();
        }
        
        return image;
    }

    // Lines containing "T" are drawn centred without their first character;
    // the others share a left edge that centres the widest of them.
    public final static void drawTextLines(Graphics g, String[] lines, int start, int end, int startY) {
        // Requires end > start, since lineSpacing divides by lineCount. Example: startY 80 and 3
        // lines give (204 - 160) / 3 = 14 pixels per line, so the block is centred vertically.
        int lineCount = end - start;
        int centerX = (176 - maxStringWidth(lines, start, end, font)) / 2;
        int lineSpacing = (204 - startY * 2) / lineCount;
        g.setColor(0xFF5555);
        g.setFont(font);
        
        for (int i = start, idx = 0; i < end && i < lines.length; ++i, ++idx) {
            if (lines[i].indexOf("T") != -1) {
                String text = lines[i].substring(1, lines[i].length());
                g.drawString(text, (176 - font.stringWidth(text)) / 2, startY + idx * lineSpacing, 0);
            } else {
                g.drawString(lines[i], centerX, startY + idx * lineSpacing, 0);
            }
        }
    }

    /**
     * Lines containing "T" are left out because drawTextLines centres them on their own; returns 0
     * when every line is left out.
     */
    private final static int maxStringWidth(String[] lines, int start, int end, Font font) {
        int maxWidth = 0;
        
        for (int i = start; i < end && i < lines.length; ++i) {
            if (lines[i].indexOf("T") != -1) {
                continue;
            }
            
            if (maxWidth < font.stringWidth(lines[i])) {
                maxWidth = font.stringWidth(lines[i]);
            }
        }
        
        return maxWidth;
    }

    /**
     * Clips to the w×h box at (x, y) and offsets the image so source pixel (clipX, clipY) lands at
     * (x, y): the loading runner with clipX 62 shows the third 31-pixel frame.
     */
    public final static void drawImageClip(Graphics g, Image image, int x, int y, int clipX, int clipY, int w, int h) {
        g.setClip(x, y, w, h);
        g.drawImage(image, x - clipX, y - clipY, 0);
        g.setClip(0, 0, 176, 204);
    }

    // Draws the region one pixel column at a time, mirrored horizontally.
    public final static void drawImageStrips(Graphics g, Image image, int x, int y, int clipX, int clipY, int w, int h) {
        for (int i = 0; i < w; ++i) {
            g.setClip(x + i, y, 1, h);
            // Screen column x + i shows source column clipX + w - 1 - i; with w 31, column 0 shows
            // source clipX + 30.
            g.drawImage(image, x + i - clipX - w + i + 1, y - clipY, 0);
        }
        
        g.setClip(0, 0, 176, 204);
    }

    // Draws the region one pixel column at a time, mirrored horizontally.
    public final static void drawImageStripsReversed(Graphics g, Image image, int x, int y, int clipX, int clipY, int w, int h) {
        for (int i = 0; i < w; ++i) {
            g.setClip(x + i, y, 1, h);
            // Same mapping: screen column x + i shows source column clipX + w - 1 - i.
            g.drawImage(image, x + i - clipX - w + i + 1, y - clipY, 0);
        }
        
        g.setClip(0, 0, 176, 204);
    }

    public static final int randomInt(int min, int max) {
        // Returns a value from min to max - 1 and requires max > min: randomInt(3, 7) takes a
        // remainder of -3..3, whose absolute value 0..3 plus 3 gives 3..6.
        return Math.abs(random.nextInt() % (max - min)) + min;
    }

    public final static void drawCenteredText(Graphics g, String[] lines, int startY) {
        int lineHeight = font.getHeight();
        g.setColor(0xFF5555);
        g.setFont(font);
        
        for (int i = 0; i < lines.length; ++i) {
            // Each line is centred on its own and placed one font height below the previous;
            // nothing keeps the lines on the screen.
            g.drawString(lines[i], (176 - font.stringWidth(lines[i])) / 2, startY + i * lineHeight, 0);
        }
    }
}
