package co.evmetec.ravkavlib.core;

/**
 * Receives a writer's progress steps (HandlerMessenger passes them to a Handler).
 */
public interface MessageCallback {
    void sendMessage(int messageId);
}
