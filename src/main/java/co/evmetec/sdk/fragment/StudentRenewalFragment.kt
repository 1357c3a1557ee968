/*
 * Collects an ID number for a student renewal and routes the user by the student's state. The user
 * must first accept an agreement dialog, and only then is the repository asked for that state.
 * Control runs from submit, to a check for non-empty input, to the dialog, to submitConfirmed. Its
 * observer hides the progress indicator and picks the next screen. The explanation text is filled
 * in from repository parameters once they arrive.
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
import co.evmetec.sdk.repo.DataRepository
import co.evmetec.sdk.repo.RavkavRepository

class StudentRenewalFragment : Fragment(R.layout.rksdk_student_renewal_with_id_only) {
    private var binding: IdNumberFormBinding? = null

    private val TAG = "StudentRenewalWithIDOnly"

    private fun onSubmitClicked(view: View) {
        val b = binding ?: return

        val idNumber = "${b.idNumber.text}"
        // Empty input stops here. A one-space error turns on the field's error state without
        // adding message text, and no dialog is shown.
        if (idNumber == "") {
            b.idNumberLayout.isErrorEnabled = true
            b.idNumberLayout.error = " "

            return
        }
        showAgreementDialog()
    }

    private fun showAgreementDialog() {
        // Only a positive button is set, so dismissing the dialog any other way leaves the form as
        // it was.
        AlertDialog.Builder(activity)
            .setMessage(R.string.rk_student_renewal_agreement)
            .setPositiveButton(R.string.rk_student_renewal_agreement_button) { _, _ ->
                submitConfirmed()
            }
            .show()
    }

    private fun submitConfirmed() {
        SdkLog.info(TAG, "submitConfirmed")
        val idNumber = "${binding?.idNumber?.text}"
        binding?.progress?.visibility = View.VISIBLE
        renewalRepository?.getStudentState(idNumber)?.observe(viewLifecycleOwner) { status ->
            binding?.progress?.visibility = View.GONE

            // An auth error only hides the progress indicator; no screen or dialog follows.
            if (status.authError) {
                return@observe
            }
            // Example: tokenSuccess true with openTransactionSuccess false shows the write-service
            // failure dialog. tokenSuccess false goes to showStudentRenewal with the same ID,
            // whatever openTransactionSuccess is.
            if (status.tokenSuccess && status.openTransactionSuccess) {
                ScreenNavigator(parentFragmentManager).showCardWriteStep()
            } else if (status.tokenSuccess && !status.openTransactionSuccess) {
                AlertDialogHelper(activity).showWriteServiceFailure()
            } else {
                ScreenNavigator(parentFragmentManager).showStudentRenewal(idNumber)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = IdNumberFormBinding.bind(view)
        binding?.sendForConfirmation?.setOnClickListener { onSubmitClicked(it) }

        renewalRepository?.getRavkavParameters(true)?.observe(viewLifecycleOwner) { params ->
            if (params == null) {
                return@observe
            }
            binding?.studentRenewalExplanation?.setText(
                getString(R.string.rk_student_renewal_explanation_format, params.academicSchoolYear)
            )
        }
    }

    private val repository: DataRepository get() = SdkManager.getInstance().dataRepository
    private val renewalRepository: RavkavRepository? get() = repository.predefinedRepo

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }
}
