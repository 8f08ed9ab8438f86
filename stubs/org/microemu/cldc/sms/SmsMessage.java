/*
 * A text message for the SMS-billing stand-in (see Connection).
 */
package org.microemu.cldc.sms;

import javax.wireless.messaging.TextMessage;

public class SmsMessage implements TextMessage {

    private String address;

    private String text;

    SmsMessage(String address) {
        this.address = address;
    }

    public void setPayloadText(String text) {
        this.text = text;
    }

    public String getPayloadText() {
        return text;
    }
}
