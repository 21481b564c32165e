package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;
import org.microemu.cldc.ClosedConnection;

/**
 * Stand-in for the phone's SMS sending, which MicroEmulator's Connector loads by this name for
 * "sms://". It is a billing stand-in and answers unpaid: every send fails with an IOException,
 * unless a test's own call to deliver(n) has said how many messages to take; those it keeps in
 * sent, address and text, for that test to read. No start, setting or property turns delivery on.
 */
public class Connection implements ClosedConnection, MessageConnection {

    public static final Vector sent = new Vector();
    private static int deliverable;
    private String address;

    public static void deliver(int count) {
        deliverable = count;
        sent.removeAllElements();
    }

    public javax.microedition.io.Connection open(String name) {
        Connection connection = new Connection();
        connection.address = name;
        return connection;
    }

    public Message newMessage(String type) {
        final String to = address;
        return new TextMessage() {
            String text;

            public String getAddress() {
                return to;
            }

            public void setPayloadText(String text) {
                this.text = text;
            }

            public String getPayloadText() {
                return text;
            }
        };
    }

    public void send(Message message) throws IOException {
        if (deliverable <= 0)
            throw new IOException("not paid");
        deliverable--;
        sent.addElement(message);
    }

    public void close() {
    }
}
