package javax.wireless.messaging;

/** Stand-in for the WMA (JSR 120) Message, which MicroEmulator does not serve: called members only. */
public interface Message {
    String getAddress();
}
