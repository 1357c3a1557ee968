/*
 * Holds one captured image file with its field name, MD5 checksum and content type.
 */
package co.evmetec.profilelibrary

import java.io.File

class CapturedImageResult(
    val fieldName: String,
    val fileName: File,
    val md5Sum: String,
    val contentType: String,
)
