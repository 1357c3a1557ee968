/*
 * Reports a Rav-Kav top-up by sending in-app messages and an analytic event through the SdkManager
 * instance.
 */
package co.evmetec.sdk;

import co.evmetec.sdk.analytics2.HOAnalyticEvent;

public class EventTracker {


    /**
     * Sends two in-app messages, one per channel name, then a EvmeTec-only analytic event, all
     * through SdkManager.getInstance().
     */
    public void trackRavkavTopup() {
        SdkLog.info("RKEventTracker", "onRavkavTopup");
        sendInAppMessage(new RKSDKInAppMessage("ravpass_ravkav_topup", "ravpass"));
        // Messages reach SdkManager.onMessage in call order, so the ravpass message always comes
        // before the ravkav one.
        sendInAppMessage(new RKSDKInAppMessage("ravkav_topup", "ravkav"));
        HOAnalyticEvent analyticEvent = new HOAnalyticEvent("Charge now successful");
        // The flag must be set before the event is posted, since posting happens in the next call.
        analyticEvent.setEvmeTecOnly(true);

        sendAnalyticEvent(analyticEvent);
    }

    private void sendInAppMessage(RKSDKInAppMessage msg) {
        SdkManager.getInstance().onMessage(msg);
    }

    private void sendAnalyticEvent(HOAnalyticEvent analyticEvent) {
        SdkManager.getInstance().getDataRepository().postAnalyticEvent(analyticEvent);
    }
}
