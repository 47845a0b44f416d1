/*
 * Sends a text message on a background thread and keeps its status in static flags. send refuses
 * while a previous send is flagged as in progress; otherwise it starts the work and returns at
 * once. isSending and isSent report progress afterwards. The thread first tries a messaging-API
 * text message; if any step fails, it retries the same number and text as a datagram.
 */
import javax.microedition.io.Connector;
import javax.microedition.io.Datagram;
import javax.microedition.io.DatagramConnection;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable {
  /**
   * Shared by every instance. sending is set before the thread starts and cleared when it ends,
   * and sent is set only after a successful send.
   */
  private static boolean sending = false, sent = false;
  private static String phoneNumber, messageText;

  /**
   * Returns false only while another send is in progress. true means the send was begun; delivery
   * shows later through isSent.
   */
  public static boolean send(String number, String text) {
    if (sending) return false;
    Engine.log("TRY TO SEND SMS: " + number + " / " + text);
    SmsSender smsSender = new SmsSender(number, text);
    return true;
  }

  private SmsSender(String number, String message) {
    sent = false;
    sending = true;
    phoneNumber = number;
    messageText = message;
    try {
      (new Thread(this)).start();
    } catch (Exception e) {
      Engine.log("FAIL TO SEND SMS: " + e.getMessage() + e.toString());
      e.printStackTrace();
      sent = false;
      sending = false;
    }
  }

  public final void run() {
    try {
      MessageConnection conn = (MessageConnection) Connector.open("sms://" + phoneNumber);
      TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
      msg.setPayloadText(messageText);
      conn.send(msg);
      try {
        conn.close();
      } catch (Exception e) {
      }
      sending = false;
      sent = true;
    } catch (Exception e) {
      Engine.log("SMS METHOD 1 FAIL: " + e.getMessage() + e.toString());
      e.printStackTrace();
      try {
        DatagramConnection dtgconn = (DatagramConnection) Connector.open("sms://" + phoneNumber);
        // The fallback sends the text's bytes in the platform default encoding, addressed to the
        // same number.
        Datagram dtg = dtgconn.newDatagram(messageText.getBytes(), messageText.getBytes().length, phoneNumber);
        dtgconn.send(dtg);
        dtgconn.close();
        sending = false;
        sent = true;
      } catch (Exception ex) {
        Engine.log("SMS METHOD 2 FAIL: " + ex.getMessage() + ex.toString());
        ex.printStackTrace();
        sending = false;
        sent = false;
      }
    }
  }

  public static boolean isSending() {
    return sending;
  }

  public static boolean isSent() {
    return sent;
  }

}
