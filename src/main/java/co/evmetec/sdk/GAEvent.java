package co.evmetec.sdk;

/**
 * An event in Google Analytics' category / action / label / value form.
 */
public interface GAEvent {
    String getCategory();

    String getAction();

    String getLabel();

    Long getValue();
}
