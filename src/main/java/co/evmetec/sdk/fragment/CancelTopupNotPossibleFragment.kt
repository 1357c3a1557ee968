/*
 * Shows a screen whose only action is leaving. Both the exit button and the system back gesture
 * clear the parent fragment manager's whole back stack, so the user returns past every screen that
 * led here.
 */
package co.evmetec.sdk.fragment

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import co.evmetec.sdk.R
import co.evmetec.sdk.databinding.AboutDeviceBinding

class CancelTopupNotPossibleFragment : Fragment(R.layout.horksdk_cancel_topup_not_possible) {
    private var binding: AboutDeviceBinding? = null

    private fun onBackClicked(view: View) {
        parentFragmentManager.popBackStack(
            null,
            FragmentManager.POP_BACK_STACK_INCLUSIVE
        )
    }

    /**
     * Registered with viewLifecycleOwner in onViewCreated, so it handles back only while this view
     * exists and is dropped along with it.
     */
    private val backCallback = object : OnBackPressedCallback(true /* enabled by default */) {
        override fun handleOnBackPressed() {
            parentFragmentManager.popBackStack(
                null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = AboutDeviceBinding.bind(view)
        binding?.exitButton?.setOnClickListener { onBackClicked(it) }
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, backCallback)
    }

    override fun onDestroyView() {
        // Released so the binding does not keep the destroyed view alive after onDestroyView.
        binding = null
        super.onDestroyView()
    }
}
