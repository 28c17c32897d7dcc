/*
 * Stand-in for the Wireless Messaging API (JSR 120), which no registry here serves: only the
 * members that SmsPayScreen calls.
 */
package javax.wireless.messaging;

public interface Message {
  void setAddress(String address);
}
