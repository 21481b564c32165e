package javax.wireless.messaging;

/** Stand-in for the WMA (JSR 120) TextMessage: called members only. */
public interface TextMessage extends Message {
    void setPayloadText(String text);

    String getPayloadText();
}
