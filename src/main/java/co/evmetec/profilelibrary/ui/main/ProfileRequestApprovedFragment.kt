/*
 * Shows the screen after a profile request is approved. It binds the layout, moves accessibility
 * focus to the message text, and lets the host activity end only through the Done button, with
 * result code 2. The action bar is hidden while the fragment is resumed and shown again on pause.
 * Back presses are swallowed while the view exists.
 */
package co.evmetec.profilelibrary.ui.main

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityEvent
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import co.evmetec.profilelibrary.R
import co.evmetec.profilelibrary.databinding.ProfileLibFragmentProfileRequestApprovedBinding

class ProfileRequestApprovedFragment : Fragment(R.layout.profile_lib_fragment_profile_request_approved) {
    private var binding: ProfileLibFragmentProfileRequestApprovedBinding? = null
    /**
     * Enabled from construction, so the empty handler consumes each back press routed to it while
     * it is registered.
     */
    private var onBackPressedCallback: OnBackPressedCallback =
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                //Nothing to do here. Disable back button. User must exit library by pressing 'Done' button
            }
        }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        binding = ProfileLibFragmentProfileRequestApprovedBinding.bind(view)
        
        // For accessibility, focus the text so it is read aloud
        binding?.let {
            it.requestApprovedText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
            AccessibilityHelper.setTalkBackFocus(it.requestApprovedText)
        }
        
        binding?.profileRequestConfirmActionDone?.let {
            it.setOnClickListener {
                // Result 2 is set before finish so that it is delivered with the finishing
                // activity.
                activity?.setResult(2)
                activity?.finish()
            }
        }
    
        // Scoped to viewLifecycleOwner, so the dispatcher removes the callback when this
        // fragment's view is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, onBackPressedCallback)
    }
    
    override fun onResume() {
        super.onResume()
        (activity as? AppCompatActivity)?.apply {
            // The safe cast skips hosts that are not an AppCompatActivity; onPause reverses this
            // so the bar returns when the fragment leaves the foreground.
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
