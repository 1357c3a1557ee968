/*
 * An analytics event for an attempt to buy an item, reported under category "Purchase" with action
 * "Buy Attempt", the item id as label and no value. An optional error string travels only in the
 * map.
 */
package co.evmetec.sdk;

import java.util.HashMap;
import java.util.Map;

public class PurchaseAttemptEvent extends AEvent implements GAEvent {
    public String itemId;
    public String error;

    public PurchaseAttemptEvent(String itemId) {
        this.itemId = itemId;
    }

    public PurchaseAttemptEvent(String itemId, String error) {
        this.itemId = itemId;
        this.error = error;
    }

    @Override
    public String getCategory() {
        return "Purchase";
    }

    @Override
    public String getAction() {
        return "Buy Attempt";
    }

    @Override
    public Long getValue() {
        return null;
    }

    @Override
    public String getLabel() {
        // The label is whatever itemId holds, including null.
        return itemId;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("itemId", itemId);

        // The error key exists only when an error was given, so events built with the one-argument
        // constructor omit it.
        if (error != null) {
            map.put("error", error);
        }

        return map;
    }

    @Override
    public String getName() {
        return "Purchase Attempt";
    }
}
