package co.evmetec.profilelibrary

import co.evmetec.rksdk.settings.FlavorSettings

class ProfileUploadUrl(val photoBucket: String) {

    private val segment = "profile_images"

    // The stand-in server (FlavorSettings) is the S3 host when it is set.
    private val awsBaseUrl = FlavorSettings.getStandInServer()?.removeSuffix("/") ?: "https://s3-eu-west-1.amazonaws.com"

    /**
     * No separator is inserted, so photoBucket must supply any trailing delimiter.
     */
    fun getBucketCertificate() = photoBucket + segment
    fun getDocumentBaseUrl() = awsBaseUrl + "/" + getBucketCertificate()
}
