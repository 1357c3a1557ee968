/*
 * Finds a localized profile name by building the resource name "profile_<id>" and resolving it as
 * a string resource; for id 12 the key is "profile_12". A missing resource or a failed lookup
 * yields null, so callers can drop unnamed profiles.
 */
package co.evmetec.profilelibrary.ui.main

import android.content.Context

internal object ProfileNameHelper {

    private const val resPrefix = "profile"

    fun getProfileName(context: Context, profileId: Int): String? {
        val profileKey = "${resPrefix}_$profileId"

        val slot = getResourceId(context, profileKey)

        // If we haven't found it, return null

        if (slot == 0) {
            return null
        }

        return context.resources.getString(slot)
    }

    private fun getResourceId(context: Context, pVariableName: String): Int {
        try {
            return context.resources.getIdentifier(pVariableName, "string", context.packageName)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return 0
    }

}
