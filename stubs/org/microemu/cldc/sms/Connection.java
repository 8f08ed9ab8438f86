/*
 * Stand-in for the carrier's SMS billing: MicroEmulator opens "sms://" through this class.
 * It answers unpaid: every send fails, unless a test's own call has set it to accept.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

    private static boolean accepting = false;

    private String address;

    /** Only tests call this. */
    public static void setAccepting(boolean accept) {
        accepting = accept;
    }

    public javax.microedition.io.Connection open(String name) throws IOException {
        address = name;
        return this;
    }

    public Message newMessage(String type) {
        return new SmsMessage(address);
    }

    public void send(Message msg) throws IOException {
        if (!accepting) {
            throw new IOException("billing refused: unpaid " + address);
        }
    }

    public void close() throws IOException {
    }
}
