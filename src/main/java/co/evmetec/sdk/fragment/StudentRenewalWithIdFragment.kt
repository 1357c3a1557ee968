/*
 * Collects an ID number for a student renewal and saves it to the predefined repository once the
 * user accepts an agreement dialog. A click is validated in onSubmitClicked, then
 * showAgreementDialog runs, and its positive button calls submit, which saves the data and opens
 * the contracts search. On view creation the fragment also observes the Ravkav parameters and
 * fills the explanation text with the academic school year.
 */
package co.evmetec.sdk.fragment

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import co.evmetec.sdk.R
import co.evmetec.sdk.SdkLog
import co.evmetec.sdk.SdkManager
import co.evmetec.sdk.databinding.IdNumberFormBinding
import co.evmetec.sdk.network.v1.StudentDataV1
import co.evmetec.sdk.repo.DataRepository
import co.evmetec.sdk.repo.RavkavRepository

class StudentRenewalWithIdFragment : Fragment(R.layout.rksdk_student_renewal_with_id_only) {
    private val tag = "StudentRenewalWithIDOnly"

    private var binding: IdNumberFormBinding? = null

    private val repository: DataRepository get() = SdkManager.getInstance().dataRepository

    /**
     * Fetched from the data repository on each access; when it is null, submit saves nothing but
     * still navigates.
     */
    private val renewalRepository: RavkavRepository? get() = repository.getPredefinedRepo()

    private fun showAgreementDialog() {
        AlertDialog.Builder(activity)
            .setMessage(R.string.rk_student_renewal_agreement)
            .setPositiveButton(R.string.rk_student_renewal_agreement_button) { _, _ ->
                submit()
            }.show()
    }

    private fun openNextScreen() {
        // Once the fragment's state has been saved, no screen change is attempted.
        if (isStateSaved) return
        ScreenNavigator(parentFragmentManager).showContractsSearch()
    }

    private fun submit() {
        SdkLog.info(tag, "submitConfirmed")
        val submitData = StudentDataV1().apply {
            idNumber = binding?.idNumber?.text.toString()
        }

        SdkLog.info(tag, "submitConfirmed")
        submitStudentData(submitData)
        // Navigation happens straight after the save call, without waiting for any result from it.
        openNextScreen()
    }

    private fun submitStudentData(studentData: StudentDataV1) {
        renewalRepository?.saveStudentData(studentData)
    }

    private fun onSubmitClicked(@Suppress("UNUSED_PARAMETER")view: View) {
        val b = binding ?: return
        // Only a completely empty field is rejected; a field of spaces passes.
        if (b.idNumber.text.toString() == "") {
            b.idNumberLayout.isErrorEnabled = true
            // A single-space error turns on the layout's error state without showing a visible
            // message.
            b.idNumberLayout.error = " "
            return
        }
        showAgreementDialog()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = IdNumberFormBinding.bind(view)
        this.binding = binding

        binding.sendForConfirmation.setOnClickListener(this::onSubmitClicked)

        val renewalRepo = renewalRepository
        // The observer is tied to the view lifecycle, so it stops with the view; null parameters
        // leave the explanation at its layout text.
        renewalRepo?.getRavkavParameters(true)?.observe(viewLifecycleOwner) { parameters ->
            parameters?.let {
                // Uses the field rather than the captured local, so an update arriving after
                // onDestroyView touches nothing.
                this.binding?.studentRenewalExplanation?.text = getString(R.string.rk_student_renewal_explanation_format, it.academicSchoolYear)
            }
        }
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }
}
