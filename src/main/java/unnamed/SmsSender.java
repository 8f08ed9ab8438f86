/*
 * Sends one text message on a background thread and lets the caller poll the outcome. send stores
 * the number and text, resets the result to 0 and starts a thread on run. run opens an sms
 * connection, sends, and sets the result to 1 or -1.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * 在单独的线程里发送一条短信 (WMA).
 * getResult(): 0 发送中, 1 成功, -1 失败.
 */
public final class SmsSender implements Runnable {
    private String number;
    private String text;
    /**
     * Volatile so that a caller polling getResult sees the worker thread's write without locking.
     */
    private volatile int result;

    public final void send(String number, String text) {
        this.number = number;
        this.text = text;
        this.result = 0;
        new Thread(this).start();
    }

    public final void run() {
        MessageConnection connection = null;
        try {
            connection = (MessageConnection) Connector.open("sms://" + number);
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(text);
            connection.send(message);
            result = 1;
        } catch (Exception e) {
            System.out.println("sms failed: " + e);
            result = -1;
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
            }
        }
    }

    public final int getResult() {
        return result;
    }
}
