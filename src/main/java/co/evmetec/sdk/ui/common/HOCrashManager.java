package co.evmetec.sdk.ui.common;

/**
 * Crash reporting for the SDK: hands each call to the HOCrashInterface the app registered with init
 * (POSApp registers HOCrashlytics). Before init the calls are dropped.
 */
public class HOCrashManager {
    private static final HOCrashManager instance = new HOCrashManager();
    private HOCrashInterface crashInterface;

    public static void init(HOCrashInterface crashInterface) {
        instance.crashInterface = crashInterface;
    }

    public static HOCrashManager getInstance() {
        return instance;
    }

    public void log(int priority, String tag, String message) {
        if (crashInterface != null) crashInterface.log(priority, tag, message);
    }

    public void logException(Throwable t) {
        if (crashInterface != null) crashInterface.logException(t);
    }

    public void setUserIdentifier(String userId) {
        if (crashInterface != null) crashInterface.setUserIdentifier(userId);
    }

    public interface HOCrashInterface {
        void log(int priority, String tag, String message);

        void setUserIdentifier(String userId);

        void logException(Throwable t);
    }
}
