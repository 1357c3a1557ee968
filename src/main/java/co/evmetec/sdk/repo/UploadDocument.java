/*
 * One page of a document to upload. Its identity and size metadata are fixed at construction,
 * while status and selection can change. Its URL points to a local file until upload links are
 * attached.
 */
package co.evmetec.sdk.repo;

import co.evmetec.sdk.network.v1.responses.AwsProfileUploadLinksDocsResponseBody;

public class UploadDocument {

    private String localPath;
    public final String mimeType;
    public final int pageNumber;
    public final int pageCount;
    public final int sizeKb;
    public final int documentId;
    public int status;
    public boolean selected;
    /**
     * Package-private, so only this package can attach links; while it is null, getUrl returns the
     * local path.
     */
    AwsProfileUploadLinksDocsResponseBody.UrlExt uploadLinks;

    public UploadDocument(int documentId, String mimeType, int pageNumber, int pageCount, int sizeKb) {
        this.documentId = documentId;
        this.mimeType = mimeType;
        this.pageNumber = pageNumber;
        this.pageCount = pageCount;
        this.sizeKb = sizeKb;
        // Every new upload starts with status 0.
        this.status = 0;
    }

    // Local path until upload links are known, then the link matching the mime type
    public String getUrl(){
        if (uploadLinks == null)
            return localPath;
        else {
            // A mime type containing "pdf", such as "application/pdf", gets the pdf link, and
            // every other type gets the jpeg link.
            if (mimeType.contains("pdf")) return uploadLinks.pdf;
            return uploadLinks.jpeg;
        }
    }

    public void setLocalPath(String localPath) {
        // Dropping the links makes getUrl return the new local path rather than an old remote
        // link.
        this.uploadLinks = null;
        this.localPath = localPath;
    }
}
