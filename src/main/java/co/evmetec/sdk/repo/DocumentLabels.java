/*
 * Mutable holder for a document's title, subtitle and description text.
 */
package co.evmetec.sdk.repo;

public class DocumentLabels {
    public String title;
    public String subtitle;
    public String description;
}
