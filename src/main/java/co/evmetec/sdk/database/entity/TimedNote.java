/*
 * Note with a title, body text and a start and end time.
 */
package co.evmetec.sdk.database.entity;

public class TimedNote {
    public TimedNote() {
    }

    public TimedNote(String title) {
        this.title = title;
    }

    public String title;
    public long startTime;
    public long endTime;
    public String note;
}
