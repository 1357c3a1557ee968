package co.evmetec.sdk;

import java.util.Map;

/**
 * An analytics event with a name and its parameters (LoginEvent, PurchaseAttemptEvent).
 */
public abstract class AEvent {
    public abstract String getName();

    public abstract Map<String, Object> toMap();
}
