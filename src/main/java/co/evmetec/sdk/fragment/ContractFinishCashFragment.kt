/*
 * Shows the closing screen of a cash contract deletion, with an optional barcode and print button.
 * The barcode string comes from the fragment arguments in onCreate. It is drawn only once the
 * settings repository reports that it is initialized. Exit, back and up navigation all end at the
 * activity: back and exit finish it, and the action bar's home button is turned off. The user
 * therefore cannot step back into the deletion flow.
 */
package co.evmetec.sdk.fragment

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import co.evmetec.sdk.R
import co.evmetec.sdk.SdkManager
import co.evmetec.sdk.databinding.BarcodeScreenBinding
import co.evmetec.sdk.repo.DataRepository
import co.evmetec.sdk.repo.SdkRepository

class ContractFinishCashFragment : Fragment(R.layout.rk_delete_contract_finish_cash) {

    companion object {
    }

    private val backCallback = object : OnBackPressedCallback(true /* enabled by default */) {
        override fun handleOnBackPressed() {
            activity?.finish()
        }
    }

    private var binding: BarcodeScreenBinding? = null
    private var barCode: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read once per fragment instance. If the argument is missing, this stays null and the
        // barcode is never shown.
        barCode = arguments?.getString("barCode")
    }

    private fun observeBarcode() {
        // Tied to viewLifecycleOwner, so the observer stops with the view. A false or null value
        // leaves the barcode view untouched, and each later true value sets the barcode again.
        posRepository.observeInitialized().observe(viewLifecycleOwner) { initialized ->
            if (initialized == true && barCode != null) {
                binding?.barcodeView?.visibility = View.VISIBLE
                binding?.barcodeView?.setBarcode(barCode)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, backCallback)
        binding = BarcodeScreenBinding.bind(view)

        binding?.exitButton?.setOnClickListener { onCloseClicked(it) }
        (activity as? AppCompatActivity)?.supportActionBar?.setHomeButtonEnabled(false)
        (activity as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(false)

        observeBarcode()
        // The print button appears only when the repository supports printing. Otherwise it is
        // hidden and never gets a listener.
        if (repository.supportsPrinting()) {
            binding?.printAction?.visibility = View.VISIBLE
            binding?.printAction?.setOnClickListener { onConfirmClicked(it) }
        } else {
            binding?.printAction?.visibility = View.GONE
        }
    }

    /**
     * Prints through the ContractDeleteFragment this screen replaced, which the back stack keeps
     * under the tag "cardWriteFragment". Does nothing when that fragment is not there.
     */
    private fun onConfirmClicked(view: View) {
        (parentFragmentManager.findFragmentByTag("cardWriteFragment") as? ContractDeleteFragment)?.printReceipt()
    }

    private fun onCloseClicked(view: View) {
        activity?.finish()
    }

    private val posRepository: SdkRepository get() = repository.settingsRepo
    private val repository: DataRepository get() = SdkManager.getInstance().dataRepository

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }
}
