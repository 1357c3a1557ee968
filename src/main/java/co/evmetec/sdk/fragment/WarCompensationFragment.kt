/*
 * Shows the compensation held by the war-compensation repository as four cards (monthly days,
 * stored value, discount, refund), hiding each card whose data is missing, and runs the matching
 * action when a card is tapped. The stored-value and refund cards request a top-up from the
 * repository and go to card writing on success. The monthly card first opens a start-date picker,
 * and the chosen date reaches onStartDateSelected as epoch milliseconds, which are turned into a
 * UTC date string for the days top-up. The discount card opens the alternate contract store
 * directly, and every failed request opens the same loading-failed dialog.
 */
package co.evmetec.sdk.fragment

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import co.evmetec.sdk.CurrencyFormatter
import co.evmetec.sdk.R
import co.evmetec.sdk.SdkLog
import co.evmetec.sdk.SdkManager
import co.evmetec.sdk.databinding.CreditValueTopupBinding
import co.evmetec.sdk.repo.DataRepository
import co.evmetec.sdk.repo.WarCompensationRepository
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Implements DateSelectionListener so it can receive the start date picked in the dialog opened by
 * openContractDatePicker.
 */
class WarCompensationFragment : Fragment(R.layout.horksdk_war_compensation_fragment),
    ContractStartDatePickerFragment.DateSelectionListener {

    private val tag = "WarCompensationFragment"

    private val repository: DataRepository get() = SdkManager.getInstance().dataRepository
    private val compensationRepository: WarCompensationRepository get() = repository.getWarCompensationRepository()

    private var binding: CreditValueTopupBinding? = null

    private fun showCompensationData() {
        // With no compensation data it returns early, leaving every card visible with its layout
        // text and, later, its click listener.
        val compensationData = compensationRepository.getCompensation() ?: return
         if (compensationData.compensationDays != null) {
             binding?.monthlyContractTopupText?.text = getString(R.string.compensation_section_monthly_contract_topup, compensationData.compensationDays.toString())
         } else {
             binding?.monthlyContractTopupCardView?.visibility = View.GONE
         }
        if (compensationData.compensationStoredValueAmount != null) {
            // The value goes through Double before becoming a BigDecimal, so the formatter always
            // receives a BigDecimal whatever the stored type is.
            val formattedAmount = CurrencyFormatter.formatAmount(BigDecimal(compensationData.compensationStoredValueAmount!!.toDouble()))
            binding?.creditValueTopupText?.text = getString(R.string.compensation_section_credit_value_topup, formattedAmount)
        } else {
            binding?.creditValueTopupCardView?.visibility = View.GONE
        }
        if (compensationData.compensationAmount != null) {
            val formattedDiscount = CurrencyFormatter.formatAmount(BigDecimal(compensationData.compensationAmount!!.toDouble()))
            binding?.discountText?.text = getString(R.string.compensation_section_discount, formattedDiscount)
        } else {
            binding?.discountCardView?.visibility = View.GONE
        }
        // Without a title the section keeps its layout text; no card is hidden here.
        if (compensationData.contractTitle != null) {
            binding?.section?.text = getString(R.string.compensation_section_title, compensationData.contractTitle)
        }
        // The refund card needs both the flag set to true and an amount; a false or null flag
        // hides it even when an amount exists.
        if (compensationData.refundForStudentContract == true && compensationData.refundAmount != null) {
            val formattedRefund = CurrencyFormatter.formatAmount(BigDecimal(compensationData.refundAmount!!.toDouble()))
            binding?.refundText?.text = getString(R.string.compensation_section_students, formattedRefund)
        } else {
            binding?.refundCardView?.visibility = View.GONE
        }
    }

    private fun openContractDatePicker() {
        SdkLog.debug(tag, "openContractDatePicker")
        val today = Date()
        // The current moment is passed for both date arguments of the picker.
        val fragment = ContractStartDatePickerFragment.newInstance(today, today)
        // Shown in childFragmentManager, so the picker is a child of this fragment.
        fragment.show(childFragmentManager, null)
    }

    private fun showError() {
        SdkLog.debug(tag, "showError")
        AlertDialogHelper(requireActivity()).showLoadingFailed(null)
    }

    private fun onMonthContractClicked(@Suppress("UNUSED_PARAMETER")view: View) {
        SdkLog.debug(tag, "onMonthContractClicked")
        openContractDatePicker()
    }

    private fun onRefundClicked(@Suppress("UNUSED_PARAMETER")view: View) {
        SdkLog.debug(tag, "onRefundClicked")
        binding?.progress?.isVisible = true
        compensationRepository.compensationTopupWithRefund().observe(viewLifecycleOwner) { success ->
            binding?.progress?.isVisible = false
            if (success) {
                // A refund success goes to showCardWrite, while the stored-value and days top-ups
                // go to showCardWriteStep.
                ScreenNavigator(parentFragmentManager).showCardWrite()
            } else {
                showError()
            }
        }
    }

    private fun onContractValueTopupClicked(@Suppress("UNUSED_PARAMETER")view: View) {
        SdkLog.debug(tag, "onContractValueTopupClicked")
        binding?.progress?.isVisible = true
        compensationRepository.compensationTopupWithStoredValue().observe(viewLifecycleOwner) { success ->
            binding?.progress?.isVisible = false
            if (success) {
                ScreenNavigator(parentFragmentManager).showCardWriteStep()
            } else {
                showError()
            }
        }
    }

    private fun onDiscountClicked(@Suppress("UNUSED_PARAMETER")view: View) {
        SdkLog.debug(tag, "onDiscountClicked")
        ScreenNavigator(parentFragmentManager).showContractStoreContractsAlt()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding_ = CreditValueTopupBinding.bind(view)
        binding = binding_
        activity?.title = getString(R.string.compensation_section_header)
        // Cards are filled or hidden before the listeners are attached; hidden cards still get a
        // listener but, being GONE, cannot be tapped.
        showCompensationData()

        binding_.monthlyContractTopupCardView.setOnClickListener(this::onMonthContractClicked)
        binding_.creditValueTopupCardView.setOnClickListener(this::onContractValueTopupClicked)
        binding_.discountCardView.setOnClickListener(this::onDiscountClicked)
        binding_.refundCardView.setOnClickListener(this::onRefundClicked)
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onStartDateSelected(date: Long) {
        SdkLog.debug(tag, "onUTCDate")
        // Formatting in UTC with an English locale keeps the result independent of device
        // settings; for example, 0L becomes 1970-01-01.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
        val formattedDate = simpleDateFormat.format(date)

        // Unlike the other two top-ups, this request shows no progress indicator while it runs.
        compensationRepository.compensationTopupWithDays(formattedDate).observe(viewLifecycleOwner) { success ->
            if (success) {
                ScreenNavigator(parentFragmentManager).showCardWriteStep()
            } else {
                showError()
            }
        }
    }
}
