/*
 * SMS gateway stand-in (billing): MicroEmulator opens "sms://NUMBER" through this class.
 * It takes the message and answers unpaid: sending is refused unless a test's own call
 * sets paid, and then the message is kept where the test can read it.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {
    public static boolean paid = false;
    public static String sentNumber, sentText;

    private String number;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        number = name.substring(name.indexOf("://") + 3);
        return this;
    }

    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message message) throws IOException {
        if (!paid) {
            throw new IOException("SMS refused: not paid");
        }
        sentNumber = number;
        sentText = ((Text) message).text;
    }

    public void close() {
    }

    private static final class Text implements TextMessage {
        private String text;

        public void setPayloadText(String data) {
            text = data;
        }
    }
}
