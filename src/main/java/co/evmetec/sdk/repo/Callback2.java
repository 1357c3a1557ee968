package co.evmetec.sdk.repo;

/** Receives one result, on the thread the caller names. */
public interface Callback2<T> {
    void onResult(T result);
}
