/*
 * Carries the single required navigation argument fieldName and converts it to and from a Bundle
 * or a SavedStateHandle under the key "fieldName". The to-methods write the value as it is. The
 * from-methods rebuild the args and reject a missing key or a null value with
 * IllegalArgumentException, so a built instance always holds a non-null name.
 */
package co.evmetec.profilelibrary.ui.main

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class ProfileSubmitRequestTextListFragmentArgs(
    val fieldName: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("fieldName", this.fieldName)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("fieldName", this.fieldName)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ProfileSubmitRequestTextListFragmentArgs {
            // Sets the bundle's class loader to this class's own loader before any value is read
            // from it.
            bundle.classLoader = ProfileSubmitRequestTextListFragmentArgs::class.java.classLoader
            val __fieldName : String?
            if (bundle.containsKey("fieldName")) {
                __fieldName = bundle.getString("fieldName")
                // A key that is present but holds null fails with its own message, separate from a
                // key that is absent.
                if (__fieldName == null) {
                    throw IllegalArgumentException("Argument \"fieldName\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"fieldName\" is missing and does not have an android:defaultValue")
            }
            return ProfileSubmitRequestTextListFragmentArgs(__fieldName)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                ProfileSubmitRequestTextListFragmentArgs {
            val __fieldName : String?
            if (savedStateHandle.contains("fieldName")) {
                // Unlike fromBundle, this path sets no class loader and reads the value through
                // the handle's generic get.
                __fieldName = savedStateHandle["fieldName"]
                if (__fieldName == null) {
                    throw IllegalArgumentException("Argument \"fieldName\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"fieldName\" is missing and does not have an android:defaultValue")
            }
            return ProfileSubmitRequestTextListFragmentArgs(__fieldName)
        }
    }
}
