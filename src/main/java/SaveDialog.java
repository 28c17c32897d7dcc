/*
 * Builds and draws the overlay that GameCanvas shows while its showDialog flag is set: setType
 * picks the save-confirmation image (type 2) or a boxed text hint (type 3), and draw renders that
 * choice on each frame. Text goes through GameUtil.drawTextLines inside a rounded black panel.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SaveDialog {

    /**
     * Stays 0 until setType is called, and draw shows nothing for 0.
     */
    private byte type;
    /**
     * Index into messages, reset to 0 by setType; each message set built here has a single page.
     */
    private byte page;
    private String[][] messages;
    private Font font = GameUtil.font;
    private GameCanvas canvas;
    private Image saveImage;

    public SaveDialog(GameCanvas canvas) {
        this.canvas = canvas;
        saveImage = GameUtil.loadImage("/images/save.png");
    }

    /**
     * A type other than 2 or 3 still resets page but keeps the previous messages.
     */
    public void setType(byte type) {
        this.type = type;
        page = 0;
        
        switch (this.type) {
            case 2:
                messages = (new String[][] { 
                    { 
                        "\u4fdd\u5b58\u8fdb\u5ea6\u6210\u529f", "\u6309\u4efb\u610f\u952e\u8fd4\u56de" 
                    } 
                });
                break;
            case 3:
                messages = (new String[][] { 
                    { 
                        "\u6bcf\u6761\u751f\u547d\u80fd\u91ca\u653e", 
                        "\u4e00\u6b21\u9f99\u4e4b\u6012\uff0c", 
                        " \u63090\u952e\u91ca\u653e" 
                    } 
                });
                break;
        }
    }

    public void draw(Graphics g) {
        switch (type) {
            case 2:
                g.drawImage(saveImage, (176 - saveImage.getWidth()) / 2, 40, 0);
                break;
            case 3:
                drawMessages(g, messages);
                break;
        }
    }

    private final void drawPanel(Graphics g, int x, int y, int width, int height) {
        g.setColor(0);
        g.fillRoundRect(x, y, width, height, 10, 10);
        g.setColor(0x00FFFFFF);
        g.drawRoundRect(x, y, width, height, 10, 10);
    }

    private final void drawMessages(Graphics g, String[][] messages) {
        int lineCount = messages[page].length;
        int lineHeight = font.getHeight();
        // One extra line height gives half a line of padding above and below. Example: line height
        // 12 and 3 lines give a 48-pixel panel at y 78 with text from 84, and drawTextLines then
        // spaces lines (204 - 168) / 3 = 12 apart, matching the font height.
        int totalHeight = lineHeight * (lineCount + 1);
        // The width comes from a fixed sample string plus 20 pixels, not from the message lines,
        // so every hint box is the same width.
        int panelWidth = font.stringWidth("\u6210\u8fd9\u6b21\u7684\u4efb\u52a1\u4f60") + 20;
        int panelX = (176 - panelWidth) / 2;
        int panelY = (204 - totalHeight) / 2;
        
        drawPanel(g, panelX, panelY, panelWidth, totalHeight);
        GameUtil.drawTextLines(g, messages[page], 0, lineCount, panelY + lineHeight / 2);
    }
}
