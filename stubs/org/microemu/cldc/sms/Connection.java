/*
 * Stand-in for the SMS billing service: MicroEmulator's Connector loads this class for "sms://"
 * addresses. A real service charges the phone's bill; this one always answers unpaid, so the
 * purchase is refused. Only a test's own call to answerPaid makes it answer paid.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {
  private static boolean paid = false;

  public static void answerPaid(boolean answer) {
    paid = answer;
  }

  public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
    return this;
  }

  public Message newMessage(String type) {
    return new TextMessage() {
      public void setAddress(String address) {
      }

      public void setPayloadText(String text) {
      }
    };
  }

  public void send(Message message) throws IOException {
    if (!paid) {
      throw new SecurityException("billing service: not paid");
    }
  }

  public void close() {
  }
}
