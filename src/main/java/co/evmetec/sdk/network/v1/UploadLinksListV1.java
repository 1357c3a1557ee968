package co.evmetec.sdk.network.v1;

import com.google.gson.annotations.SerializedName;

/**
 * The data of GET topupProfileUploadLinks.
 */
public class UploadLinksListV1 {
    @SerializedName("upload_links")
    public UploadLinksV1 uploadLinks;
}
