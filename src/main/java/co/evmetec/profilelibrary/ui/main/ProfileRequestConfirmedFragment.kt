/*
 * Shows the screen after a profile request is confirmed. It follows the same pattern as the
 * approved screen but finishes with result code 3. It binds the layout, gives the title
 * accessibility focus, and ends the host activity only through the Done button. Back presses are
 * consumed by an enabled callback scoped to the view. The action bar is hidden between onResume
 * and onPause.
 */
package co.evmetec.profilelibrary.ui.main

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityEvent
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import co.evmetec.profilelibrary.R
import co.evmetec.profilelibrary.databinding.ProfileLibFragmentProfileRequestConfirmedBinding

class ProfileRequestConfirmedFragment :
    Fragment(R.layout.profile_lib_fragment_profile_request_confirmed) {

    private var fragmentProfileRequestConfirmedBinding: ProfileLibFragmentProfileRequestConfirmedBinding? =
        null
    /**
     * Enabled from construction, so its empty handler swallows back presses while the view is
     * alive, leaving Done as the only exit.
     */
    private var onBackPressedCallback: OnBackPressedCallback =
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                //Nothing to do here. Disable back button. User must exit library by pressing 'Done' button
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        fragmentProfileRequestConfirmedBinding =
            ProfileLibFragmentProfileRequestConfirmedBinding.bind(view)

        fragmentProfileRequestConfirmedBinding?.let {
            // Runs after bind, so the title view exists. It first gets a focus event and is then
            // passed to AccessibilityHelper.setTalkBackFocus.
            it.requestConfirmTitle.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        }

        fragmentProfileRequestConfirmedBinding?.let {
            AccessibilityHelper.setTalkBackFocus(it.requestConfirmTitle)
        }

        fragmentProfileRequestConfirmedBinding?.profileRequestConfirmActionDone?.let {
            it.setOnClickListener {
                // Result 3 separates this exit from the 2 set by the Done button of
                // ProfileRequestApprovedFragment.
                activity?.setResult(3)
                activity?.finish()
            }
        }
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, onBackPressedCallback)
    }

    override fun onResume() {
        super.onResume()
        (activity as? AppCompatActivity)?.apply {
            // The bar is hidden here and restored in onPause. Hosts that are not an
            // AppCompatActivity are skipped by the safe cast.
            supportActionBar?.hide()
        }
    }

    override fun onPause() {
        super.onPause()
        (activity as? AppCompatActivity)?.apply {
            supportActionBar?.show()
        }
    }
}
