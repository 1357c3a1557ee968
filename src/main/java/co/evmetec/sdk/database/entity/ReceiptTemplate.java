/*
 * Receipt page layout holding a page number, line count, header and footer.
 */
package co.evmetec.sdk.database.entity;

public class ReceiptTemplate {

    public int pageNumber;
    public int lineCount = 0;
    public String header;
    public String footer;
}
