/*
 * Request-code constants for camera and add-document activity results.
 */
package co.evmetec.profilelibrary.ui.main

object ActivityResultHelper {
    const val CAMERA_REQUEST_CODE  = 101
    const val ADD_DOC_REQUEST_CODE = 2121
}
