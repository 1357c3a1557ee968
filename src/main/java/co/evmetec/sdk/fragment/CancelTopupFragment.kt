/*
 * Drives the cancel-topup screen. On view creation it fills a header from the repository's card
 * contract display and asks the repository for refund eligibility, keeping the cancel button
 * disabled until that answer is a success. The eligibility result picks a description text by
 * cancel method, or navigates to the not-possible screen. Pressing the button calls cancelTopup
 * and navigates on its result. Both repository calls return observable results watched with
 * viewLifecycleOwner, and all view access goes through the nullable binding, which is cleared in
 * onDestroyView.
 */
package co.evmetec.sdk.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import co.evmetec.sdk.CurrencyFormatter
import co.evmetec.sdk.R
import co.evmetec.sdk.SdkLog
import co.evmetec.sdk.SdkManager
import co.evmetec.sdk.databinding.CancelTopupBinding
import co.evmetec.sdk.repo.DataRepository

class CancelTopupFragment : Fragment(R.layout.horksdk_rk_cancel_topup) {

    private var binding : CancelTopupBinding? = null

    private val logTag = "CancelTopup"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = CancelTopupBinding.bind(view)
        binding?.actionCancelTopup?.setOnClickListener { onCancelTopupClicked(it) }
        activity?.title = getString(R.string.cancel_contract_title)

        updateContractView()
        checkRefundEligibility()
    }

    private fun onCancelTopupClicked(view: View) {
        SdkLog.debug(logTag, "onCancelTopupClicked")

        binding?.progress?.visibility = View.VISIBLE
        // Both known cancel methods lead to the card write screen; a successful response with any
        // other method only hides the progress indicator.
        getRepository()?.cancelTopup()?.observe(viewLifecycleOwner) {response ->
            binding?.progress?.visibility = View.GONE
            if (!response.success) {
                ScreenNavigator(parentFragmentManager).showTopupNotPossible()
            } else if (response.cancelMethod == "credit_card") {
                ScreenNavigator(parentFragmentManager).showCardWrite()
            } else if (response.cancelMethod == "stored_value") {
                ScreenNavigator(parentFragmentManager).showCardWrite()
            }
        }
    }

    override fun onDestroyView() {
        // Dropping the binding here keeps no view references past the view's lifetime; every use
        // in this class goes through a null-safe call.
        binding = null
        super.onDestroyView()
    }

    private fun getRepository(): DataRepository? = SdkManager.getInstance().dataRepository

    private fun updateContractView() {
        val binding = binding ?: return
        val contract = getRepository()?.cardContractDisplay

        if (contract != null) {
            binding.header.contractName.text = contract.contractName
            // Empty comments hide the line with INVISIBLE rather than GONE, so the header keeps
            // its height.
            if (contract.contractComments.isNotEmpty()) {
                binding.header.contractComments.text = contract.contractComments
                binding.header.contractComments.visibility = View.VISIBLE
            } else {
                binding.header.contractComments.visibility = View.INVISIBLE
            }
            binding.header.balance.text = contract.balance

            binding.header.balanceType.text = contract.balanceType
        }
    }

    private fun checkRefundEligibility() {
        SdkLog.debug(logTag, "checkForRefundEligibility")
        binding?.progress?.visibility = View.VISIBLE
        // The button stays disabled on every path except a successful response, so a failed check
        // never exposes cancelTopup.
        binding?.actionCancelTopup?.isEnabled = false
        getRepository()?.checkForRefundEligibility()
            ?.observe(viewLifecycleOwner) { response ->
                SdkLog.debug(logTag,"checkForRefundEligibility:observe")
                binding?.progress?.visibility = View.GONE

                if (response.success) {
                    binding?.actionCancelTopup?.isEnabled = true
                    // A missing data block or amount falls back to 0 before formatting.
                    val amount = response.data?.amount?.toLong() ?: 0L
                    val cancelMethod = response.data?.cancelMethod

                    if (cancelMethod == "credit_card") {
                        binding?.cancelContractDescription?.text = getString(
                            R.string.horksdk__cancel_ravkav_contract__text1,
                            CurrencyFormatter.formatAmount(amount)
                        )
                    } else if (cancelMethod == "stored_value") {
                        binding?.cancelContractDescription?.text = getString(
                            R.string.horksdk_cancel_ravkav_contract_get_credit_value,
                            CurrencyFormatter.formatAmount(amount)
                        )
                    } else {
                        // Reached only on success with an unknown cancel method; the button was
                        // already enabled above.
                        ScreenNavigator(parentFragmentManager).showTopupNotPossible()
                    }

                    SdkLog.debug(logTag,"checkForRefundEligibility:success ${response.data}")

                } else {
                    ScreenNavigator(parentFragmentManager).showTopupNotPossible()
                }
            }
    }

}
