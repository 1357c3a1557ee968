package co.evmetec.sdk;

import android.content.Intent;

/**
 * The interface the owner of the sdk must implement to handle events.
 */
public interface SdkHandler {
    /**
     * Called when an in-app message arrives.
     *
     * @param message the message
     */
    public void onMessage(RKSDKInAppMessage message);

    /**
     * Allow for creation of action specific intents.
     *
     * @param className   the class name
     * @param menuName    the menu name
     * @param pageId      the page id
     * @param messageText the message
     * @return the intent
     */
    Intent createIntent(String className, String menuName, String pageId, String messageText);
}
