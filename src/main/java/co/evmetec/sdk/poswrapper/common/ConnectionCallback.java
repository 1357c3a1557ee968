package co.evmetec.sdk.poswrapper.common;

/**
 * CardReaderHandler calls this only with true, on its first message after a reset.
 */
public interface ConnectionCallback {
    /**
     * @param connected true when connected
     */
    void onConnectionChanged(boolean connected);
}
