/*
 * Shows store contracts from the shared data repository in a list and routes the user's choices to
 * other screens. The adapter is built once in onCreate with the action listener, attached to the
 * list in onViewCreated, and then filled by a LiveData observer. That observer also hides the
 * progress indicator and sets the header title from the repository's selected group name. Choosing
 * a contract posts an analytics event with its formatted name and opens the details screen by
 * contract id. The areas action opens the areas screen for the contract's predefined contract id.
 */
package co.evmetec.sdk.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import co.evmetec.sdk.R
import co.evmetec.sdk.adapters.ContractAdapter2
import co.evmetec.sdk.analytics2.HOAnalyticEvent
import co.evmetec.sdk.ContractNameFormatter
import co.evmetec.sdk.SdkLog
import co.evmetec.sdk.SdkManager
import co.evmetec.sdk.databinding.ContractsListBinding
import co.evmetec.sdk.hravkav.ContractI
import co.evmetec.sdk.repo.DataRepository

class ContractStoreWarCompensationFragment : Fragment(R.layout.rksdk_contract_store_grouped_contract_fragment) {

    private val tag = "ContractStoreWarCompensation"
    /**
     * Set in onViewCreated and cleared in onDestroyView, so every use goes through a safe call.
     */
    private var binding: ContractsListBinding? = null

    /**
     * Created in onCreate rather than per view, so the same adapter and its contracts are
     * reattached when the view is recreated.
     */
    private var adapter: ContractAdapter2? = null

    private val listener = object : ContractAdapter2.ContractActionListener {
        override fun onToggled(isExpanded: Boolean) = onExpandChanged(isExpanded)
        override fun onContractSelected(contract: ContractI) {
            val cname = ContractNameFormatter(context).getContractName(contract)
            repository.postAnalyticEvent(HOAnalyticEvent("Charge now choose contract", cname))
            navigateToCharge(contract.id)
        }
        override fun onShowContractAreas(contract: ContractI) {
            // Returns without navigating when the fragment currently has no view.
            view ?: return
            ScreenNavigator(parentFragmentManager).showContractAreas(contract.predefinedContract.id)
        }
        private fun onExpandChanged(isExpanded: Boolean) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = ContractAdapter2(listener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = ContractsListBinding.bind(view).also {
            it.contractsList.setAdapter(adapter)
        }
        loadContracts()
    }

    // Load and observe the store-listed contract variations for charging.
    private fun loadContracts() {
        // Stays visible until the first emission arrives.
        binding?.progress?.visibility = View.VISIBLE

        val livedata = repository.fetchStoreContractForWarCompensation()
        // Tied to the view lifecycle, so the observer is removed with the view, and a fresh one is
        // added on each recreation.
        livedata.observe(viewLifecycleOwner) {
            binding?.progress?.visibility = View.GONE
            SdkLog.debug(tag, "fetchStoreContractForWarCompensation observed contracts.size:${it.size}")
            adapter?.setContracts(it)
            // Read from the repository again on every emission rather than passed into this
            // screen.
            val contractFamilyName = repository.getSelectedGroupName()
            binding?.header?.planTitle?.text = contractFamilyName
        }
    }

    // Navigate to the charge screen
    private fun navigateToCharge(contractID: Int) {
        ScreenNavigator(parentFragmentManager).showContractDetailsById(contractID)
    }

    /**
     * Looked up from the SDK singleton on each access, not cached.
     */
    private val repository: DataRepository
        get() = SdkManager.getInstance().dataRepository

    override fun onDestroyView() {
        // Drops the binding so the destroyed view hierarchy is not held while the fragment
        // instance lives on.
        binding = null
        super.onDestroyView()
    }
}
