/*
 * Carries the two required string arguments of a web view screen, link and title, and converts
 * them to and from a Bundle or a SavedStateHandle under the keys "link" and "title". The
 * to-methods write both values unconditionally. The from-methods read them back and throw
 * IllegalArgumentException when a key is absent or holds null. A round trip through either
 * container therefore rebuilds an equal data class instance.
 */
package co.evmetec.profilelibrary.ui.main

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class WebViewFragmentArgs(
    val link: String,
    val title: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("link", this.link)
        result.putString("title", this.title)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("link", this.link)
        result.set("title", this.title)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): WebViewFragmentArgs {
            // Set before the first read, since a parcelled bundle unpacks its values on first
            // access using its class loader.
            bundle.classLoader = WebViewFragmentArgs::class.java.classLoader
            val __link : String?
            if (bundle.containsKey("link")) {
                __link = bundle.getString("link")
                if (__link == null) {
                    throw IllegalArgumentException("Argument \"link\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"link\" is missing and does not have an android:defaultValue")
            }
            val __title : String?
            if (bundle.containsKey("title")) {
                __title = bundle.getString("title")
                if (__title == null) {
                    throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue")
            }
            return WebViewFragmentArgs(__link, __title)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle : SavedStateHandle): WebViewFragmentArgs {
            // Same checks as fromBundle, in the same order: link is validated before title, so
            // when both keys are missing the error names link.
            val __link : String?
            if (savedStateHandle.contains("link")) {
                __link = savedStateHandle["link"]
                if (__link == null) {
                    throw IllegalArgumentException("Argument \"link\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"link\" is missing and does not have an android:defaultValue")
            }
            val __title : String?
            if (savedStateHandle.contains("title")) {
                __title = savedStateHandle["title"]
                if (__title == null) {
                    throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue")
            }
            return WebViewFragmentArgs(__link, __title)
        }
    }
}
