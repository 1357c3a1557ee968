package co.evmetec.sdk.repo;

/** An error the repository reports to the app (DataRepositoryCommonAbs.reportError). */
public class HOReportError {
    public final String message;
    public final Throwable cause;

    public HOReportError(String message) {
        this(message, null);
    }

    public HOReportError(String message, Throwable cause) {
        this.message = message;
        this.cause = cause;
    }
}
