package co.evmetec.profilelibrary

class ProfileUploadUrl(val photoBucket: String) {

    private val segment = "profile_images"

    private val awsBaseUrl = "https://s3-eu-west-1.amazonaws.com"

    /**
     * No separator is inserted, so photoBucket must supply any trailing delimiter.
     */
    fun getBucketCertificate() = photoBucket + segment
    fun getDocumentBaseUrl() = awsBaseUrl + "/" + getBucketCertificate()
}
