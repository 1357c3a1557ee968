package co.evmetec.sdk.repo;

/** Whether a charge went through. */
public class Toggle {
    public boolean enabled;
}
