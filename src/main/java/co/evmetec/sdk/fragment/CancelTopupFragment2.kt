/*
 * Shows a screen with one action that asks the data repository for a predefined top-up. On success
 * it clears the top-up state and moves to the card-write step; on failure it opens a server-error
 * dialog. While the view exists, a back press finishes the hosting activity, and the action bar's
 * home/up button is turned off. The binding exists only between onViewCreated and onDestroyView,
 * so every use of it goes through a null-safe call.
 */
package co.evmetec.sdk.fragment

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import co.evmetec.sdk.R
import co.evmetec.sdk.SdkLog
import co.evmetec.sdk.SdkManager
import co.evmetec.sdk.databinding.AboutDeviceTopupBinding
import co.evmetec.sdk.repo.DataRepository

class CancelTopupFragment2 : Fragment(R.layout.horksdk_cancel_topup_sv_canel_done) {
    private val tag = "CancelTopupSVCancelDone"

    /**
     * Looked up from the SdkManager singleton on every access rather than cached; when it is null,
     * topupPredefined is never called.
     */
    private val repository: DataRepository? get() = SdkManager.getInstance().dataRepository

    private var binding: AboutDeviceTopupBinding? = null
    /**
     * Enabled from creation, but it only takes effect once onViewCreated registers it against the
     * view lifecycle.
     */
    private val backPressedCallback: OnBackPressedCallback =
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                activity?.finish()
            }
        }

    /**
     * Passed as the dialog's result callback, so whatever the dialog reports is ignored.
     */
    private fun noOp(@Suppress("UNUSED_PARAMETER") str: String, @Suppress("UNUSED_PARAMETER") int: Int) {
    }

    /**
     * A null code is shown as -1, so the message format always gets a number.
     */
    private fun showServerError(serverError: Int?) {
        HODialogV2.Builder(activity, 0)
            .setTitle(R.string.server_alert_dialog_error_without_retry_title)
            .setMessage(getString(R.string.server_alert_dialog_error_without_retry_message, serverError ?: -1))
            .setPositiveButton(R.string.server_alert_dialog_error_without_retry_ok)
            .show(parentFragmentManager, null, ::noOp)
    }

    private fun onCardTopupClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        SdkLog.debug(tag, "onCardTopupClicked")
        binding?.progress?.isVisible = true
        val topupRepo = repository
        topupRepo?.topupPredefined()
                ?.observe(viewLifecycleOwner) { response ->
                    binding?.progress?.isVisible = false
                    // Error 0 is success, 2 shows the server's own code, 3 shows the fixed value
                    // 1000, and any other value shows -1 through the null path.
                    when (response.error) {
                        0 -> {
                            repository?.clearTopupState()
                            ScreenNavigator(parentFragmentManager).showCardWriteStep()
                        }
                        2 -> {
                            showServerError(response.serverError)
                        }
                        3 -> {
                            showServerError(1000)
                        }
                        else -> {
                            showServerError(null)
                        }
                    }
                }
   }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to viewLifecycleOwner, so the callback is removed when the view is destroyed and
        // does not pile up when the view is recreated.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, backPressedCallback)

        val binding_ = AboutDeviceTopupBinding.bind(view)
        binding = binding_
        binding_.actionCardTopup.setOnClickListener(this::onCardTopupClicked)

        (activity as? AppCompatActivity)?.supportActionBar?.setHomeButtonEnabled(false)
        (activity as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(false)
    }

    override fun onDestroyView() {
        // After this, observers that are still pending see a null binding and skip their progress
        // updates.
        binding = null
        super.onDestroyView()
    }
}
