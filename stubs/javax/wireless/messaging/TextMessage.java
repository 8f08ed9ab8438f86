/*
 * Stand-in for the WMA (JSR 120) interface, not served by any registry: called members only.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

    void setPayloadText(String text);

    String getPayloadText();
}
