/*
 * Final screen after a write. The exit button finishes the hosting activity. The load button goes
 * back through the parent fragment's manager and then opens the contracts search.
 */
package co.evmetec.sdk.fragment.write

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import co.evmetec.sdk.R
import co.evmetec.sdk.databinding.ActionButtonsBinding
import co.evmetec.sdk.fragment.ScreenNavigator

class WritePredefinedDoneFragment : Fragment(R.layout.rksdk_fragment_write_predefined_done) {

    private val tag = "WritePredefinedDone"
    private var binding: ActionButtonsBinding? = null

    @Suppress("UNUSED_PARAMETER")
    private fun onCloseClick(v: View) {
        activity?.finish()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onDoneClick(v: View) {
        // Uses the manager that holds the parent fragment, not this fragment's own parent manager,
        // and does nothing when there is no parent fragment.
        val fragmentManager = parentFragment?.parentFragmentManager ?: return
        // goBack runs first, so the search screen is opened after leaving the current screen.
        ScreenNavigator(fragmentManager).goBack()
        ScreenNavigator(fragmentManager).showContractsSearch()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = ActionButtonsBinding.bind(view).also {
            it.exitButton.setOnClickListener(::onCloseClick)
            it.loadDiscountTicket.setOnClickListener(::onDoneClick)
        }
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }
}
