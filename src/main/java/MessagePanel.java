/*
 * Draws a modal overlay chosen by setState. State 2 draws the save image, horizontally centred,
 * and state 3 draws a rounded panel holding the lines stored for that state. setState must run
 * before render, because it fills messages and resets the page. Any other state draws nothing.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MessagePanel
{
    private byte state;
    /**
     * Reset to 0 only by setState. drawMessage draws the lines of messages at this index.
     */
    private byte pageIndex;
    private String[][] messages;
    private Font font;
    private GameScreen game;
    private Image saveImage;
    
    public MessagePanel(final GameScreen game) {
        this.font = GameUtils.font;
        this.game = game;
        this.saveImage = GameUtils.loadImage("/images/save.png");
    }
    
    public void setState(final byte state) {
        this.state = state;
        this.pageIndex = 0;
        switch (this.state) {
            case 2: {
                this.messages = new String[][] { { "\u4fdd\u5b58\u8fdb\u5ea6\u6210\u529f", "\u6309\u4efb\u610f\u952e\u8fd4\u56de" } };
                break;
            }
            case 3: {
                this.messages = new String[][] { { "\u6bcf\u6761\u751f\u547d\u80fd\u91ca\u653e", "\u4e00\u6b21\u9f99\u4e4b\u6012\uff0c", " \u63090\u952e\u91ca\u653e" } };
                break;
            }
        }
    }
    
    public void render(final Graphics g) {
        switch (this.state) {
            case 2: {
                // Anchor 0 places the image's top-left corner at the given point, so the image is
                // centred horizontally with its top at y 40.
                g.drawImage(this.saveImage, (this.game.screenWidth - this.saveImage.getWidth()) / 2, 40, 0);
                break;
            }
            case 3: {
                this.drawMessage(g, this.messages);
                break;
            }
        }
    }
    
    private final void drawPanel(final Graphics g, final int x, final int y, final int width, final int height) {
        // Black fill with a white outline, both with corner arcs of 10.
        g.setColor(0);
        g.fillRoundRect(x, y, width, height, 10, 10);
        g.setColor(16777215);
        g.drawRoundRect(x, y, width, height, 10, 10);
    }
    
    private final void drawMessage(final Graphics g, final String[][] messages) {
        final int lineCount = messages[this.pageIndex].length;
        final int height = this.font.getHeight();
        // One extra line of height is added, and text starts at y + height / 2, so half a line of
        // space is left above and below the text.
        final int panelHeight = height * (lineCount + 1);
        // Width comes from one fixed string plus 20 pixels of margin and does not depend on the
        // lines being drawn.
        final int panelWidth = this.font.stringWidth("\u6210\u8fd9\u6b21\u7684\u4efb\u52a1\u4f60") + 20;
        final int x = (this.game.screenWidth - panelWidth) / 2;
        final int y = (this.game.screenHeight - panelHeight) / 2;
        this.drawPanel(g, x, y, panelWidth, panelHeight);
        GameUtils.drawTextBlock(g, messages[this.pageIndex], 0, lineCount, y + height / 2);
    }
}
