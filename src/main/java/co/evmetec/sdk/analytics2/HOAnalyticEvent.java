package co.evmetec.sdk.analytics2;

/**
 * An analytics event: a name, an optional label, and whether only EvmeTec's own analytics get it.
 */
public class HOAnalyticEvent {
    private final String name;
    private final String label;
    private boolean evmeTecOnly;

    public HOAnalyticEvent(String name) {
        this(name, null);
    }

    public HOAnalyticEvent(String name, String label) {
        this.name = name;
        this.label = label;
    }

    public void setEvmeTecOnly(boolean evmeTecOnly) {
        this.evmeTecOnly = evmeTecOnly;
    }
}
