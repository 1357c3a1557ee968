/*
 * Shows the closing screen of a credit contract deletion, with an exit button and, where the
 * repository supports printing, a print button. Back and exit both finish the activity instead of
 * popping the back stack. The action bar home button is also disabled, so the user cannot return
 * to the finished deletion.
 */
package co.evmetec.sdk.fragment

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import co.evmetec.sdk.R
import co.evmetec.sdk.SdkManager
import co.evmetec.sdk.databinding.PrintDialogBinding
import co.evmetec.sdk.repo.DataRepository

class ContractFinishCreditFragment : Fragment(R.layout.rk_delete_contract_finish_credit) {
    /**
     * Active only during this fragment's view lifecycle, because onViewCreated registers it with
     * viewLifecycleOwner.
     */
    private val backCallback = object : OnBackPressedCallback(true /* enabled by default */) {
        override fun handleOnBackPressed() {
            activity?.finish()
        }
    }

    private var binding: PrintDialogBinding? = null

    /**
     * Printing is handled by the ContractDeleteFragment this screen replaced, which the back stack
     * keeps under the tag "cardWriteFragment". If that fragment is not there, the tap does nothing.
     */
    private fun onConfirmClicked(view: View) {
        (parentFragmentManager.findFragmentByTag("cardWriteFragment") as? ContractDeleteFragment)?.printReceipt()
    }

    private fun onCloseClicked(view: View) {
        activity?.finish()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, backCallback)
        binding = PrintDialogBinding.bind(view)

        binding?.exitButton?.setOnClickListener { onCloseClicked(it) }
        (activity as? AppCompatActivity)?.supportActionBar?.setHomeButtonEnabled(false)
        (activity as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(false)

        // When printing is unsupported, the button is hidden and never given a listener, so
        // onConfirmClicked can only run where printing is supported.
        if (repository.supportsPrinting()) {
            binding?.printAction?.visibility = View.VISIBLE
            binding?.printAction?.setOnClickListener { onConfirmClicked(it) }
        } else {
            binding?.printAction?.visibility = View.GONE
        }
    }

    /**
     * Looked up through SdkManager on every access rather than cached.
     */
    private val repository: DataRepository get() = SdkManager.getInstance().dataRepository

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }
}
