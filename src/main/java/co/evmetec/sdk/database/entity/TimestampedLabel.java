/*
 * Label with a creation time, use count and pending state.
 */
package co.evmetec.sdk.database.entity;

public class TimestampedLabel {
    public TimestampedLabel() {
        // Marks the label pending and leaves createdAt at 0 until a labelled instance is made.
        isPending = true;
    }

    public TimestampedLabel(String label) {
        isPending = false;
        this.label = label;
        // Stamps the current wall-clock time in milliseconds.
        createdAt = System.currentTimeMillis();
    }

    public String label;
    public long createdAt;
    public int count = 0;
    public boolean isPending;

}
