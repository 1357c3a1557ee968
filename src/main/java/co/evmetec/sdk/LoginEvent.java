/*
 * An analytics event for a login attempt that carries the method and the outcome. It reports
 * category "Users", action "Log In " plus the method, label Success or Failed, and no value.
 */
package co.evmetec.sdk;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LoginEvent extends AEvent implements GAEvent {
    public String method;
    public boolean success;

    public LoginEvent(String method, boolean success) {
        this.method = method;
        this.success = success;
    }

    @Override
    public String getAction() {
        return "Log In " + method;
    }

    @Override
    public Long getValue() {
        return null;
    }

    @Override
    public String getLabel() {
        return success ? "Success" : "Failed";
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("method", method);
        // The outcome is stored as text rather than a boolean, matching getLabel.
        map.put("success", success ? "Success" : "Failed");

        return map;
    }

    @Override
    public String toString() {
        // Locale.ENGLISH keeps the output independent of the device locale. Here success prints as
        // true or false, unlike toMap and getLabel.
        return String.format(Locale.ENGLISH, "%s %s %s", getName(), method, String.valueOf(success));
    }

    @Override
    public String getCategory() {
        return "Users";
    }

    @Override
    public String getName() {
        return "Log In";
    }
}
