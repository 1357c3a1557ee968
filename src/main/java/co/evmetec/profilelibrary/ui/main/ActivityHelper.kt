/*
 * Shows a logout dialog that cannot be cancelled each time the repository's shouldLogin value
 * turns true while the activity observes it.
 */
package co.evmetec.profilelibrary.ui.main

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import co.evmetec.profilelibrary.ProfileSDK
import co.evmetec.profilelibrary.R

object ActivityHelper {
    private const val logTag = "ActivityHelper"

    fun subscribeToLogin(activity: AppCompatActivity) {
        // A null repository means nothing is observed. The activity is the lifecycle owner, so
        // observation ends with the activity.
        ProfileSDK.plDataRepository?.shouldLogin?.observe(activity) {
            if(it) {
                // Skips the dialog when the activity is finishing, so none opens while it closes.
                if(activity.isFinishing) return@observe
                val alertDialog = AlertDialog.Builder(activity)
                    .setTitle(R.string.sdk_logout_and_restart_auth_error_text)
                    .setCancelable(false)
                    .setPositiveButton(R.string.sdk_logout_and_restart_auth_error_positive_button) { _, _ ->
                        ProfileSDK.logout(activity)
                    }
                    .show()
                // Set after show(), because the button is only available once the dialog has been
                // shown; the description repeats the button's label.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .contentDescription = activity.getString(R.string.sdk_logout_and_restart_auth_error_positive_button)
            }
        }
    }
}
