package co.evmetec.sdk;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

/**
 * Analytics event of a completed purchase: the item's analytics id, the currency and the price.
 */
public class APurchaseEvent extends AEvent {
    public String itemId;
    public Currency currency;
    public BigDecimal price;

    @Override
    public String getName() {
        return "Purchase";
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("itemId", itemId);
        map.put("currency", currency != null ? currency.getCurrencyCode() : null);
        map.put("price", price);
        return map;
    }
}
