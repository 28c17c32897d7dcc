/*
 * Static helpers shared by the game: a small system font, random numbers, image loading, text
 * layout for the 176 by 220 screen, and clipped drawing of image regions. Both region-drawing
 * methods restore the full-screen clip afterwards, so callers can draw normally after them.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameUtils {
  public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  private static final Random random = new Random();
  public static final String[] credits =
      new String[] { "开发商：样例", "游戏制作组", "分销商：范例", "发行代理商", "客服电话:", "000-00000000",
      "版本号：java 2.0" };

  public static Image loadImage(String path) {
    Image image = null;

    if (path.indexOf("/images") != -1) {
      // A path containing "/images" loses its first 7 characters, so "/images/run.png" becomes
      // "/run.png".
      path = path.substring(7);
    }

    try {
      // On failure the path is printed and null is returned.
      image = Image.createImage(path);
    } catch (Exception ex) {
      System.out.println("path" + path);
      ex.printStackTrace();
    }

    return image;
  }

  public static final void drawTextBlock(Graphics g, String[] lines, int start,
      int end, int topMargin) {
    int visibleLines = end - start;
    int maxWidth = measureMaxWidth(lines, start, end, font);
    int x = (176 - maxWidth) / 2;
    int y = 0;
    // Lines are spaced evenly between the two margins: topMargin 20 with 5 lines gives a step of
    // (220 - 40) / 5 = 36; end must exceed start, since visibleLines is a divisor.
    int step = (220 - (topMargin + topMargin)) / visibleLines;

    g.setColor(16733525);
    g.setFont(font);

    for (int i = start; i < end && i < lines.length; i++) {
      // A line containing "T" is centred on its own after its first character is dropped; the
      // other lines share one left edge that centres the widest of them.
      if (lines[i].indexOf("T") != -1) {
        String centered = lines[i].substring(1, lines[i].length());
        int centeredX = (176 - font.stringWidth(centered)) / 2;
        g.drawString(centered, centeredX, topMargin + y * step, 0);
      } else {
        g.drawString(lines[i], x, topMargin + y * step, 0);
      }

      y++;
    }

  }

  private static final int measureMaxWidth(String[] lines, int start, int end,
      Font font) {
    int max = 0;

    for (int i = start; i < end && i < lines.length; i++) {
      if (lines[i].indexOf("T") == -1 && max < font.stringWidth(lines[i])) {
        max = font.stringWidth(lines[i]);
      }
    }

    return max;
  }

  public static final void drawImageRegion(Graphics g, Image image, int destX,
      int destY, int srcX, int srcY, int width, int height) {
    g.setClip(destX, destY, width, height);
    // The image is offset so that source point (srcX, srcY) lands at the destination, and the clip
    // cuts out the rest.
    g.drawImage(image, destX - srcX, destY - srcY, 0);
    g.setClip(0, 0, 176, 220);
  }

  /**
   * Draws the region one pixel column at a time, mirrored left to right.
   */
  public static final void drawImageMirrored(Graphics g, Image image,
      int destX, int destY, int srcX, int srcY, int width, int height) {
    for (int i = 0; i < width; i++) {
      g.setClip(destX + i, destY, 1, height);
      // For column i, source column srcX + width - 1 - i is shown at destX + i; with width 10,
      // column 0 shows source column srcX + 9.
      g.drawImage(image, destX + i - srcX - width + i + 1, destY - srcY, 0);
    }

    g.setClip(0, 0, 176, 220);
  }

  public static final int randomRange(int min, int max) {
    // The result lies from min to max - 1: randomRange(3, 8) takes a remainder in -4..4, giving
    // 3..7; max must differ from min.
    int value = random.nextInt() % (max - min);
    return Math.abs(value) + min;
  }

  public static final void drawTextLines(Graphics g, String[] lines, int startY) {
    int lineHeight = font.getHeight();

    g.setColor(16733525);
    g.setFont(font);

    for (int i = 0; i < lines.length; i++) {
      // Each line is centred on its own and stacked one font height apart.
      g.drawString(lines[i], (176 - font.stringWidth(lines[i])) / 2, startY + i * lineHeight, 0);
    }

  }
}
