package co.evmetec.sdk;

/**
 * A message the SDK hands to its host app (SdkHandler.onMessage): a message name and its channel.
 */
public class RKSDKInAppMessage {
    public final String name;
    public final String channel;

    public RKSDKInAppMessage(String name, String channel) {
        this.name = name;
        this.channel = channel;
    }
}
