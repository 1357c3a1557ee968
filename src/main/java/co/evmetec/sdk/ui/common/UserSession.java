package co.evmetec.sdk.ui.common;

/**
 * The signed-in cashier's phone and token, as the repository last set them.
 */
public class UserSession {
    private static final UserSession instance = new UserSession();
    private String phone;
    private String token;

    public static UserSession getInstance() {
        return instance;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
