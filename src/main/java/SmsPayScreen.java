/*
 * Shows a payment prompt and sends the payment as a text message. A single shared instance holds a
 * pay code. setPayCode stores the code and makes the screen visible, and drawPayScreen picks the
 * lines to show from that code. handleKey hides the screen or switches the code. sendPayment joins
 * a fixed prefix, the code, a "0" and a fixed suffix into the message text and sends it through
 * the wireless messaging API. setPayCode must run before drawing or sending, because both read
 * payCode.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SmsPayScreen {
  private boolean visible=false;
  private String payCode;
  /**
   * Created on the first getInstance call and shared by every caller after that.
   */
  private static SmsPayScreen instance;

  public boolean isVisible()
  {
    return this.visible;
  }
     public String getPayCode()
  {
    return this.payCode;

  }
     private SmsPayScreen()
  {
  }

  public static SmsPayScreen getInstance()
  {
    if (instance == null) {
      instance = new SmsPayScreen();
    }
    return instance;
  }

  private String getSmsNumber(String code)
  {
    // Builds the prefix, the code and a trailing "0": code "07" gives "203070".
    StringBuffer buffer = new StringBuffer();
    addFirstPart(buffer);
    buffer.append(code);
    buffer.append("0");
    return buffer.toString();
  }

     private void addFirstPart(StringBuffer buffer){
       buffer.append("203");
     }
  private String getCkcode()
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append("JH");
    buffer.append("03");
    buffer.append("007");
    buffer.append("0");
    return buffer.toString();
  }

  public boolean sendPayment()
  {
    // Message text is getSmsNumber's output followed directly by getCkcode's fixed text.
    return sendSms("555010000", new StringBuffer().append(getSmsNumber(this.payCode)).append(getCkcode()).toString());
  }

  private boolean sendSms(String number, String text)
  {
    // Returns true only when sending and closing both succeed. A non-I/O failure, or a connection
    // that never opened, yields false.
    boolean success = true;
    MessageConnection connection = null;
    try {
      String address = new StringBuffer().append("sms://").append(number).toString();
      connection = (MessageConnection)Connector.open(address);
      TextMessage message = (TextMessage)connection.newMessage("text");
      if(message==null)
      {return  sendSms(number,text);
      }
      message = (TextMessage)connection.newMessage("text");
      message.setAddress(address);
      message.setPayloadText(new StringBuffer().append("").append(text).toString());
      connection.send(message);
    } catch (IOException e) {
     // retry on I/O failure
     return    sendSms(number,text);
    }
    catch(Throwable t)
    {
      success=false;
    }
    if (connection != null) {
      try {
        connection.close();
        // The result is reported only after the connection closes; a failing close turns it into
        // false.
        return success;
      } catch (Exception e) {
        return false;
      }
    }
    return false;
  }


  public void setPayCode(String code)
  {
    this.payCode = code;
    this.visible = true;
  }

  public void drawPayScreen(Graphics g)
  {
    g.setColor(0);
    g.fillRect(0, 0, 176, 204);
    drawMessage(g);
    g.setColor(16777215);
    // Both labels sit on the bottom line; the second is right-aligned by measuring its width.
    g.drawString("确定", 0, 204 - GameUtil.font.getHeight(), 0);
    g.drawString("返回", 176 - GameUtil.font.stringWidth("返回"), 204 - GameUtil.font.getHeight(), 0);
  }

  public void handleKey(int keyCode)
  {
    switch (keyCode)
    {
    case -6:
    case -7:
      // Hiding does not clear payCode, so a later show keeps the old code unless setPayCode
      // changes it.
      this.visible = false;
      break;
    // '#' or '7' key
    case 35:
    case 55:
      setPayCode("07");
    }
  }

  private void drawMessage(Graphics g)
  {
    int y ;
    // payCode.equals requires a non-null code. Codes other than the ones tested draw no message.
    if (this.payCode.equals("01")) {
       // Centres the block vertically: five lines at a 12-pixel font give (204 - 60) / 2 = 72.
       y = (204 - this.nextLevelLines.length * GameUtil.font.getHeight()) / 2;
      GameUtil.drawCenteredText(g, this.nextLevelLines, y);
    }
    else if (this.payCode.equals("07")) {
      y = (204 - this.buyLifeLines.length * GameUtil.font.getHeight()) / 2;
      GameUtil.drawCenteredText(g, this.buyLifeLines, y);
    }
    else if (this.payCode.equals("07")) {
      //退出
      y = (204 - this.exitLines.length * GameUtil.font.getHeight()) / 2;
      GameUtil.drawCenteredText(g, this.exitLines, y);
    }
  }

  private final String[]  lifeLines={"按7键增加生命"};
  private final String[] buyLifeLines={"发送短信买命","","资费:1元","确定键:发送","右软键:返回"};
  private final String[] nextLevelLines={"进入精彩下一关","","资费:1元","确定键:发送","右软键:返回"};
  private final String[] exitLines={"游戏退出","","发送消息失败!","游戏即将退出"};

  public void drawLifeMenu(Graphics g)
  {
    // The strip is one font line per entry, anchored to the bottom: one line at 12 pixels covers y
    // 192 to 204.
    fillBlendRect(g, 0, 204 - lifeLines.length * GameUtil.font.getHeight(), 176, lifeLines.length * GameUtil.font.getHeight(), -2013265920);
    GameUtil.drawCenteredText(g, this.lifeLines,204 - lifeLines.length * GameUtil.font.getHeight());
  }

  public static void fillBlendRect(Graphics g, int x, int y, int width, int height, int argb)
  {
    // Empty or negative sizes draw nothing; a colour whose top byte is zero also draws nothing.
    if ((width <= 0) || (height <= 0)) return;
    if ((argb & 0xFF000000) == 0xFF000000)
    {
      g.setColor(argb);
      g.fillRect(x, y, width, height);
    }
    else if ((argb & 0xFF000000) != 0) {
      int[] pixels = new int[width * height];
      pixels[0] = argb;
      // fill the buffer by doubling the copied block each pass
      int count;
      // Each pass copies the filled prefix onto the next block, doubling it. For 10 pixels the
      // copies are 1, 2, 4 and then 2 clamped to the end, four passes in all.
      for (int i = 1; i < pixels.length; i += count) {
        count = i;
        if (i + count > pixels.length) count = pixels.length - i;
        System.arraycopy(pixels, 0, pixels, i, count);
      }
      // processAlpha is true, so the colour's top byte blends the strip with what is already
      // drawn.
      g.drawRGB(pixels, 0, width, x, y, width, height, true);
    }
  }
}
