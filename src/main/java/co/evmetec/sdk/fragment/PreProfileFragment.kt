/*
 * Collects an optional phone number and email and lets the user continue only when the input
 * passes validateInput. Then it launches an intent built by the repository and hands that
 * activity's result code back to the caller. Both text fields rerun validateInput after every
 * edit. onSaveContinue turns empty fields into null before asking the repository for the intent.
 * When the launched activity returns, the launcher callback posts the result code under
 * "preProfileRequest" with key "resultCode", then pops this fragment off the back stack.
 */
package co.evmetec.sdk.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import co.evmetec.sdk.R
import co.evmetec.sdk.SdkLog
import co.evmetec.sdk.SdkManager
import co.evmetec.sdk.databinding.ContactFormBinding
import co.evmetec.sdk.repo.DataRepository

class PreProfileFragment : Fragment(R.layout.rksdk_fragment_pre_profile) {
    private val tag = "PreProfileFragment"
    private var binding : ContactFormBinding? = null

    // Hands the profile screen's result code back to the caller and leaves this screen.
    private val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        SdkLog.debug(tag, "resultLauncher:${result.resultCode}")
        setFragmentResult("preProfileRequest", bundleOf("resultCode" to result.resultCode))
        // The result is set before popping, so a listener on "preProfileRequest" receives it even
        // though this screen is leaving.
        parentFragmentManager.popBackStack()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = ContactFormBinding.bind(view)

        binding?.saveContinueButton?.setOnClickListener {
            onSaveContinue(it)
        }

        binding?.phoneNumber?.addTextChangedListener(object : TextWatcher {
            // Validation runs only after an edit, so before the first edit the button keeps its
            // state from the layout.
            override fun afterTextChanged(editable: Editable?) = validateInput()

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        binding?.email?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) = validateInput()

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * Checks phone, then email, then emptiness, and disables the button at the first failure.
     * Example: phone "0501234567" with empty email enables it; phone "050-123" disables it because
     * of the dash; empty phone with "a@b" disables it because there is no dot after the @.
     */
    private fun validateInput() {
        val binding = binding ?: return
        val phoneNumber = binding.phoneNumber.text.toString()
        // An empty phone passes here; the whole string must be digits only.
        if (phoneNumber.isNotEmpty() && !phoneNumber.matches("^\\d*\$".toRegex())) {
            binding.saveContinueButton.isEnabled = false
            return
        }
        val email = binding.email.text.toString()
        if (email.isNotEmpty() && !email.matches("^\\S+@\\S+\\.\\S+$".toRegex())) {
            binding.saveContinueButton.isEnabled = false
            return
        }
        // At least one of the two fields must be filled.
        if (phoneNumber.isEmpty() && email.isEmpty()) {
            binding.saveContinueButton.isEnabled = false
            return
        }
        binding.saveContinueButton.isEnabled = true
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onSaveContinue(v: View) {
        SdkLog.debug(tag, "onSaveContinue")
        val binding = binding ?: return
        // Empty fields become null, so the repository gets either text or null, never an empty
        // string.
        val phoneNumber = if ((binding.phoneNumber.text?.isNotEmpty() == true)) binding.phoneNumber.text.toString() else null
        val email = if ((binding.email.text?.isNotEmpty() == true)) binding.email.text.toString() else null

        val intent = repository.createReportIntent(phoneNumber, email)
        // The outcome arrives in resultLauncher's callback above.
        resultLauncher.launch(intent)
    }
    private val repository: DataRepository
        get() = SdkManager.getInstance().dataRepository

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }
}
