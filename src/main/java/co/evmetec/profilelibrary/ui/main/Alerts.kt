/*
 * Builds two kinds of AlertDialog on an activity. One is a connection error with retry and cancel
 * buttons that reports a single result through a callback. The other is a server error with one
 * button, whose actions arrive as optional Runnables.
 */
package co.evmetec.profilelibrary.ui.main

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import co.evmetec.profilelibrary.R

object Alerts {
    enum class HOAlertResultType {
        Positive,
        Negative,
        Dismiss
    }

    fun showConnectionError(activity: Activity, alertResult: (HOAlertResultType) -> Unit) {
        if(activity.isFinishing) return
        val builder = AlertDialog.Builder(activity)
        // Marks a button tap. The dismiss listener also runs after a button's dismiss(), and this
        // flag stops it from reporting a second result. A back press or an outside tap reports
        // Negative through the listener.
        var answered = false
        builder.setTitle(R.string.generic_error_alert_title)
        builder.setMessage(R.string.ravpass_generic_error_check_internet_connection)
        builder.setPositiveButton(R.string.ravpass_generic_error_button_try_again
        ) { dialog, _ ->
            answered = true
            dialog.dismiss()
            alertResult(HOAlertResultType.Positive)
        }
        builder.setNegativeButton(R.string.button_cancel
        ) { dialog, _ ->
            answered = true
            dialog.dismiss()
            alertResult(HOAlertResultType.Negative)
        }
        builder.setOnDismissListener {
            if (!answered) alertResult(HOAlertResultType.Negative)
        }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * The dismiss listener runs on every close, including after the positive button, so a tap runs
     * positiveRunnable and then dismissRunnable.
     */
    fun showServerErrorAlertDialog(activity: Activity,
                                   title:String?           = null,
                                   message:String?         = null,
                                   dismissRunnable:Runnable?  = null,
                                   positiveRunnable:Runnable? = null,
                                   cancelable:Boolean      = true
    )
    {
        val builder = AlertDialog.Builder(activity)

        builder.setTitle(title)
        builder.setMessage(message)

        // - Positive(ok/continue)
        builder.setPositiveButton(R.string.generic_error_alert_button
        ) { _:DialogInterface?, _:Int ->
            positiveRunnable?.run()
        }

        builder.setOnDismissListener {
            dismissRunnable?.run()
        }
        // With cancelable false, back presses and outside taps do not close the dialog, so the
        // button is the only way out.
        builder.setCancelable(cancelable)

        builder.create().show()
    }


}
