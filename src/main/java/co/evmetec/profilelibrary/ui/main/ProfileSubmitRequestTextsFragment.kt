/*
 * Collects a profile request's form fields in a RecyclerView, validates them and picks the next
 * screen. Field definitions and two shared maps come from the SDK repository: allDataList holds
 * values keyed by field name in the form sent onward, and allDataListAlt holds the text shown for
 * picker fields. The adapter calls back into the fragment on text changes, editor actions, picker
 * taps and identification choice. Typed text is stored as it changes, date and gender pickers
 * write both maps, and list fields are picked on another destination that receives the field name.
 * Continue checks the mandatory and validation rules, then asks the repository whether the student
 * is pre-approved before navigating.
 */
package co.evmetec.profilelibrary.ui.main

import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import co.evmetec.profilelibrary.Log
import co.evmetec.profilelibrary.PLDataRepository
import co.evmetec.profilelibrary.PLDate
import co.evmetec.profilelibrary.ProfileSDK
import co.evmetec.profilelibrary.R
import co.evmetec.profilelibrary.TextValidator
import co.evmetec.profilelibrary.databinding.ProfileLibFragmentSubmitRequestTextsBinding
import co.evmetec.profilelibrary.network.ProfilesResponse.ResponseRequirements
import co.evmetec.profilelibrary.ui.main.AccessibilityHelper.setTextAndButtonTrait
import co.evmetec.profilelibrary.ui.main.ViewExtensions.focusSearchSafe
import co.evmetec.profilelibrary.ui.main.ViewExtensions.hideKeyboard
import co.evmetec.profilelibrary.ui.main.ViewExtensions.showKeyboard
import com.google.android.material.textfield.TextInputLayout
import java.util.Calendar
import kotlinx.coroutines.launch

internal class ProfileSubmitRequestTextsFragment :
    Fragment(R.layout.profile_lib_fragment_submit_request_texts) {

    /**
     * Non-null only between onViewCreated and onDestroyView; every use goes through a safe call,
     * so a callback that runs after the view is gone changes nothing on screen.
     */
    private var fragmentSubmitRequestBinding: ProfileLibFragmentSubmitRequestTextsBinding? = null
    private val mTAG = "ProfileRequestFrag"

    /**
     * Each getter below reads ProfileSDK.plDataRepository again on every access, so no repository
     * state is cached here; when the repository or its request data is null, the derived values
     * are null and the methods below skip their work or treat the checks as passed.
     */
    private val repository: PLDataRepository? get() = ProfileSDK.plDataRepository
    private val selectedProfile get() = repository?.profileRequestData?.selectedProfile
    private val selectedGroup get() = repository?.profileRequestData?.selectedGroup
    private val fieldList get() = repository?.profileRequestData?.getFieldList()
    /**
     * Values here are keyed by fieldName and hold the display text for picker fields, alongside
     * the stored values in allDataList (for example "MALE" beside the localized word for male).
     */
    private val allDataList get() = repository?.profileRequestData?.allDataList
    private val allDataListAlt get() = repository?.profileRequestData?.allDataListDisplayAlt
    private var profileSubmitRequestTextsAdapter: ProfileSubmitRequestTextsAdapter? = null

    /**
     * False when there is no selected profile or its flag is null, so the ID field is then always
     * checked as an Israeli ID.
     */
    private val useIdentificationSelection get() = selectedProfile?.useIdentificationSelection == true

    // Prevents repeated navigation to the list picker until the fragment is resumed again
    private var blockNavigateToPickFromList = false

    /**
     * The binding must be set before initAdapters, which reads it, and the adapter must exist
     * before setupData is called on it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fragmentSubmitRequestBinding = ProfileLibFragmentSubmitRequestTextsBinding.bind(view)
        initAdapters()
        // Without basicRequirements the adapter is never given data, so the list stays empty.
        if (selectedProfile?.basicRequirements != null) {
            onViewCreatedAndSelectedProfileHasBasicRequirements()
        }
        fragmentSubmitRequestBinding?.continueWrapper?.let { AccessibilityHelper.setButtonTrait(it) }
        fragmentSubmitRequestBinding?.continueWrapper?.setOnClickListener { continueClicked() }
    }

    override fun onResume() {
        super.onResume()
        // Re-allows list navigation once the user is back from the list picker (or any other
        // screen).
        blockNavigateToPickFromList = false
    }

    override fun onDestroyView() {
        fragmentSubmitRequestBinding = null
        super.onDestroyView()
    }

    /**
     * If any of the three collections is null, the elvis returns end the method before setupData,
     * leaving the adapter without data.
     */
    private fun onViewCreatedAndSelectedProfileHasBasicRequirements() {
        profileSubmitRequestTextsAdapter?.setupData(
            fieldList ?: return,
            allDataList ?: return,
            allDataListAlt ?: return,
            useIdentificationSelection,
        )
    }

    /**
     * The checks short-circuit: validation runs only when every mandatory text field is filled.
     * When either fails, the adapter is asked to show its errors instead.
     */
    private fun continueClicked() {
        Log.d(mTAG, "continueClicked")
        if (requiredTextFieldsIsNotEmpty() && textFieldsPassedValidation()) {
            fragmentSubmitRequestBinding?.continueWrapper?.hideKeyboard()
            lifecycleScope.launch {
                // Disabling the button stops a second request while this one runs; it is enabled
                // again only on a null or auth-error response, because any other result navigates
                // away.
                fragmentSubmitRequestBinding?.continueWrapper?.isEnabled = false
                val response = repository?.checkStudentPreApproved()
                if (response == null || response.isAuthError) {
                    fragmentSubmitRequestBinding?.continueWrapper?.isEnabled = true
                    return@launch
                }
                // Success goes to the approved screen; any other response that is neither null nor
                // an auth error goes to the attachments step.
                if (response.isSuccess)
                    findNavController().navigate(ProfileSubmitRequestTextsFragmentDirections.actionToProfileRequestApprovedFragment())
                else
                    navigateToAttachments()
            }
        } else {
            profileSubmitRequestTextsAdapter?.showErrors()
        }
    }

    private fun navigateToAttachments() {
        Log.d(mTAG, "navigateToAttachments")
        val action =
            ProfileSubmitRequestTextsFragmentDirections.actionProfileSubmitRequestFragmentToProfileSubmitRequestFragment2()
        findNavController().navigate(action)
    }

    /**
     * Adapter callbacks are wired to this fragment's methods by function reference. If the binding
     * is null, no adapter is created, and every later adapter call here does nothing.
     */
    private fun initAdapters() {
        fragmentSubmitRequestBinding?.apply {
            editDetailsRecycler.layoutManager = LinearLayoutManager(context)
            profileSubmitRequestTextsAdapter = ProfileSubmitRequestTextsAdapter().apply {
                onItemEditorActionNext = ::onItemEditorAction
                afterItemTextChanged = ::afterItemTextChanged
                onRequestPickerAction = ::onRequestPickerAction
                onItemEditActionDone = ::onItemEditorActionDone
                onIdentificationSelected = ::onIdentificationSelected
            }
            editDetailsRecycler.adapter = profileSubmitRequestTextsAdapter
        }
    }

    /**
     * Pressing Done on a field acts exactly like tapping Continue.
     */
    private fun onItemEditorActionDone() {
        continueClicked()
    }

    /**
     * Only mandatory fields whose stored value is a String are checked; a mandatory field with no
     * stored value or a non-String value is skipped here and caught by textFieldsPassedValidation
     * instead.
     */
    private fun requiredTextFieldsIsNotEmpty(): Boolean {
        for (item in fieldList ?: return true) {
            if (item.isMandatory == true) {
                val itemText = allDataList?.get(item.fieldName ?: continue) as? String ?: continue
                if (itemText.isEmpty()) {
                    return false
                }
            }
        }
        return true
    }

    private fun textFieldsPassedValidation(): Boolean {
        for (item in fieldList ?: return true) {
            // A named mandatory field whose value is missing, not a String, or empty fails; an
            // empty optional field is skipped, as is a field with no fieldName.
            val itemText = allDataList?.get(item.fieldName ?: continue) as? String
            if (itemText.isNullOrEmpty()) {
                if (item.isMandatory == true) return false else continue
            }
            // The is_passport flag is stored by saveRequestData next to the ID value and lets
            // isValid choose the rule; it is null when nothing was stored.
            if (!item.isValid(itemText, allDataList?.get("is_passport") as? Boolean)) {
                return false
            }
        }
        return true
    }

    private fun onIdentificationSelected(
        data: String,
        responseRequirements: ResponseRequirements,
        textInputLayout: TextInputLayout
    ) {
        // Routes an identification choice through the same path as typing, so the error state is
        // updated and the value saved.
        afterItemTextChanged(data, responseRequirements, textInputLayout)
    }

    private fun afterIdNumberTextChanged(
        data: String,
        responseRequirements: ResponseRequirements,
        textInputLayout: TextInputLayout
    ) {
        // Every branch sets isErrorEnabled to false, so typing in the ID field only clears a shown
        // error; errors for this field are set in onIdNumberItemEditorAction.
        when {
            data.isEmpty() -> textInputLayout.isErrorEnabled = false
            !useIdentificationSelection && TextValidator.validateIsraeliId(data) -> textInputLayout.isErrorEnabled =
                false
            profileSubmitRequestTextsAdapter?.selectedIdentification == ProfileSubmitRequestTextsAdapter.Identifications.ISRAEL_ID && !TextValidator.validateIsraeliId(
                data
            ) -> textInputLayout.isErrorEnabled = false
            profileSubmitRequestTextsAdapter?.selectedIdentification == ProfileSubmitRequestTextsAdapter.Identifications.PASSPORT && !TextValidator.validatePassport(
                data
            ) -> textInputLayout.isErrorEnabled = false
            else -> textInputLayout.isErrorEnabled = false
        }
    }

    private fun afterItemTextChanged(
        data: String,
        responseRequirements: ResponseRequirements,
        textInputLayout: TextInputLayout
    ) {
        // Branches are tried in order (date, email, ID, gender, then the type's own check), so a
        // field matching several is handled only by the first. These branches only clear errors
        // and never set one; the gender branch leaves the error as it is.
        when {
            responseRequirements.isDate() -> {
                // Date text is written by the picker, so any text longer than one character is
                // taken as a chosen date.
                if (data.length > 1) textInputLayout.error = null
            }
            responseRequirements.type?.isEmail() == true -> {
                if (responseRequirements.type?.isValidEmail(data) == true) {
                    textInputLayout.error = null
                }
            }
            responseRequirements.isIdNumber() -> {
                afterIdNumberTextChanged(data, responseRequirements, textInputLayout)
            }
            responseRequirements.isGender() -> {
            }
            responseRequirements.type?.isValid(data) == true -> {
                if (data.isNotEmpty()) {
                    textInputLayout.error = null
                }
            }
        }

        // Saving runs after every branch, even when the value is invalid, so allDataList always
        // holds the latest text.
        saveRequestData(data, responseRequirements, textInputLayout)
    }

    /**
     * Nothing is saved when fieldName is null. For gender, focus moves to the next field and
     * nothing is stored here, because showGenderPicker writes the value.
     */
    private fun saveRequestData(
        data: String,
        responseRequirements: ResponseRequirements,
        textInputLayout: TextInputLayout
    ) {
        val field = responseRequirements.fieldName ?: return
        if (responseRequirements.isGender()) {
            textInputLayout.focusSearchSafe(View.FOCUS_DOWN)?.requestFocus()
        } else if (responseRequirements.isDate() || responseRequirements.isPickFromList()) {
            // Values of these fields are stored by their pickers
        } else if (responseRequirements.isIdNumber() && useIdentificationSelection) {
            // With identification selection on, the ID is stored with an is_passport flag that
            // textFieldsPassedValidation passes to isValid later.
            allDataList?.put(field, data)
            allDataList?.put(
                "is_passport",
                (profileSubmitRequestTextsAdapter?.selectedIdentification == ProfileSubmitRequestTextsAdapter.Identifications.PASSPORT)
            )
        } else {
            // Plain text fields and the ID without identification selection are stored as typed.
            allDataList?.put(field, data)
        }
    }

    /**
     * Sets and shows an error and returns true when the ID is rejected; clears the error and
     * returns false when it is accepted.
     */
    private fun onIdNumberItemEditorAction(
        data: String,
        responseRequirements: ResponseRequirements,
        textInputLayout: TextInputLayout
    ): Boolean {
        // The empty-field message names the chosen identification type; with no selection the
        // description is an empty string.
        val description = when (profileSubmitRequestTextsAdapter?.selectedIdentification) {
            ProfileSubmitRequestTextsAdapter.Identifications.ISRAEL_ID -> responseRequirements.description
            ProfileSubmitRequestTextsAdapter.Identifications.PASSPORT -> getString(R.string.rk_profile_form_passport_field)
            null -> ""
        }
        when {
            data.isEmpty() -> {
                textInputLayout.error =
                    getString(R.string.ravpass_validation_empty_android, description)
                textInputLayout.isErrorEnabled = true
                return true
            }
            // Without identification selection, every ID is checked against the Israeli ID rule.
            !useIdentificationSelection && TextValidator.validateIsraeliId(data).not() -> {
                textInputLayout.error =
                    getString(R.string.ravpass_validation_error_android, responseRequirements.description)
                textInputLayout.isErrorEnabled = true
                return true
            }
            profileSubmitRequestTextsAdapter?.selectedIdentification == ProfileSubmitRequestTextsAdapter.Identifications.ISRAEL_ID && !TextValidator.validateIsraeliId(
                data
            ) -> {
                textInputLayout.error =
                    getString(R.string.ravpass_validation_error_android, responseRequirements.description)
                textInputLayout.isErrorEnabled = true
                return true
            }
            profileSubmitRequestTextsAdapter?.selectedIdentification == ProfileSubmitRequestTextsAdapter.Identifications.PASSPORT && !TextValidator.validatePassport(
                data
            ) -> {
                textInputLayout.error =
                    getString(R.string.ravpass_validation_error_android, responseRequirements.description)
                textInputLayout.isErrorEnabled = true
                return true
            }
            else -> {
                textInputLayout.isErrorEnabled = false
                return false
            }
        }
    }

    /**
     * Returns true when the field is rejected and false when focus may move on; checks run in the
     * same order as in afterItemTextChanged, so a field is judged by the first matching type.
     */
    private fun onItemEditorAction(
        data: String,
        responseRequirements: ResponseRequirements,
        textInputLayout: TextInputLayout
    ): Boolean {
        when {
            responseRequirements.isDate() -> {
                when {
                    // A date shorter than two characters counts as not chosen: empty gets the
                    // empty message, and a single character gets the error message.
                    data.length > 1 -> {
                        textInputLayout.focusSearchSafe(View.FOCUS_DOWN)?.requestFocus()
                        return false
                    }
                    data.isEmpty() -> {
                        textInputLayout.error =
                            getString(R.string.ravpass_validation_empty_android, responseRequirements.description)
                        return true
                    }
                    else -> {
                        textInputLayout.error =
                            getString(R.string.ravpass_validation_error_android, responseRequirements.description)
                        return true
                    }
                }
            }
            responseRequirements.type?.isEmail() == true -> {
                when {
                    responseRequirements.type?.isValidEmail(data) == true -> {
                        return false
                    }
                    data.isEmpty() -> {
                        textInputLayout.error =
                            getString(R.string.ravpass_validation_empty_android, responseRequirements.description)
                        return true
                    }
                    else -> {
                        textInputLayout.error =
                            getString(R.string.ravpass_validation_error_android, responseRequirements.description)
                        return true
                    }
                }
            }
            responseRequirements.isIdNumber() -> {
                return onIdNumberItemEditorAction(data, responseRequirements, textInputLayout)
            }
            // An empty gender field returns true without setting any error text.
            responseRequirements.isGender() -> {
                when {
                    data.isNotEmpty() -> {
                        textInputLayout.focusSearchSafe(View.FOCUS_DOWN)?.requestFocus()
                        return false
                    }
                    else -> {
                        return true
                    }
                }
            }
            // Only reached when the type accepts the text; an empty value still gets the empty
            // message.
            responseRequirements.type?.isValid(data) == true -> {
                when {
                    data.isEmpty() -> {
                        textInputLayout.error =
                            getString(R.string.ravpass_validation_empty_android, responseRequirements.description)
                        return true
                    }
                    else -> {
                        textInputLayout.error = null
                        return false
                    }
                }
            }
            else -> {
                // Reached when the type rejects the text or the field has no type: empty text gets
                // the empty message, anything else the error message.
                when {
                    data.isEmpty() -> {
                        textInputLayout.error =
                            getString(R.string.ravpass_validation_empty_android, responseRequirements.description)
                        return true
                    }
                    else -> {
                        textInputLayout.error =
                            getString(R.string.ravpass_validation_error_android, responseRequirements.description)
                        return true
                    }
                }
            }
        }
        return false
    }

    private fun openDatePicker(
        view: View,
        responseRequirements: ResponseRequirements,
        position: Int
    ) {
        Log.d(mTAG, "openDatePicker")
        // The picker's title is the birth-date title for birth-date fields and the field
        // description otherwise.
        val dialog = MyDatePickerDialog(requireContext())
        dialog.setTitle(
            if (responseRequirements.isBirthData()) {
                getString(R.string.ravpass_profile_birthdate_picker_title)
            } else {
                responseRequirements.description
            }
        )
        val cal = Calendar.getInstance()
        // The calendar starts at today and moves to the stored date only when the stored text
        // parses; text that does not parse leaves today's date.
        val field = responseRequirements.fieldName ?: return
        val currentDateText = allDataList?.get(field) as? String
        if (currentDateText != null) {
            PLDate.dateOnlyToDate(currentDateText)?.let {
                cal.time = it
            }
        }

        // DatePickerDialog months are zero-based, so one is added, and nothing is zero-padded:
        // monthOfYear 0 and dayOfMonth 5 end in "-1-5". The network form goes to allDataList and
        // the localized form to allDataListAlt and the field.
        val listener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            val networkFormattedResult =
                "$year-${monthOfYear + 1}-$dayOfMonth"

            allDataList?.put(field, networkFormattedResult)
            val localFormattedDate =
                PLDate.localFormattedDateOnlyFromNetworkDate(networkFormattedResult)
            allDataListAlt?.put(field, localFormattedDate)
            (view as? EditText)?.setText(localFormattedDate)
            // Focus moves to the next view and the keyboard opens after 1000 ms; when there is no
            // next view (the last field), picking a date submits as Continue does.
            view.focusSearchSafe(View.FOCUS_DOWN)?.also { next ->
                next.requestFocus()
                next.postDelayed({ next.showKeyboard() }, 1000)
            } ?: continueClicked()
        }
        dialog.showDatePicker(listener, cal)
    }

    /**
     * The order must match the indices 0 and 1 used in showGenderPicker.
     */
    private fun getGenderItems(context: Context): Array<String> {
        return arrayOf(
            context.getString(R.string.ravpass_profile_gender_male),
            context.getString(R.string.ravpass_profile_gender_female)
        )
    }

    private fun showGenderPicker(
        view: View,
        responseRequirements: ResponseRequirements
    ) {
        Log.d(mTAG, "showGenderPicker")
        val context = context ?: return
        val field = responseRequirements.fieldName ?: return
        view.hideKeyboard()

        val genderItems = getGenderItems(context)

        AlertDialog.Builder(context)
            .setTitle(R.string.ravpass_profile_gender_title)
            .setItems(genderItems) { _, position ->
                when (position) {
                    0 -> {
                        val localFormattedText =
                            getString(R.string.ravpass_profile_gender_male)
                        (view as? EditText)?.setText(localFormattedText)
                        // The stored value is the fixed "MALE" or "FEMALE" whatever the UI
                        // language; only the displayed text is localized.
                        allDataList?.put(field, "MALE")
                        allDataListAlt?.put(field, localFormattedText)
                    }
                    1 -> {
                        val localFormattedText =
                            getString(R.string.ravpass_profile_gender_female)
                        (view as? EditText)?.setText(localFormattedText)
                        allDataList?.put(field, "FEMALE")
                        allDataListAlt?.put(field, localFormattedText)
                    }
                    else -> {
                    }
                }
                // Runs after every item click and casts view to EditText without a safe cast, so
                // the picker view must be an EditText.
                view.setTextAndButtonTrait(responseRequirements.description + " " + (view as EditText).text)
            }
            .setOnDismissListener {
                view.focusSearchSafe(View.FOCUS_DOWN)?.also { next ->
                    next.requestFocus()
                    next.postDelayed({ next.showKeyboard() }, 1000)
                } ?: continueClicked()
            }
            .show()
    }

    private fun onRequestPickerAction(view: View, position: Int) {
        Log.d(mTAG, "onRequestPickerAction:position:$position")
        // Nothing happens if the adapter has no requirements at this position or the field has no
        // name.
        val responseRequirements = profileSubmitRequestTextsAdapter?.profileRequirementsAtPosition(position) ?: return
        val field = responseRequirements.fieldName ?: return

        // Only date, gender and pick-from-list fields open a picker; a tap on any other type is
        // ignored.
        when {
            responseRequirements.isDate() -> {
                openDatePicker(view, responseRequirements, position)
            }
            responseRequirements.isGender() -> {
                showGenderPicker(view, responseRequirements)
            }
            responseRequirements.isPickFromList() == true -> {
                navigateToPickFromList(field)
            }
        }
    }

    private fun navigateToPickFromList(field: String) {
        // The flag is set before navigating and cleared only in onResume, so repeated taps before
        // the list screen takes over navigate once.
        if (blockNavigateToPickFromList) return
        blockNavigateToPickFromList = true
        val action = ProfileSubmitRequestTextsFragmentDirections
            .actionProfileSubmitRequestFragmentToProfileSubmitRequestTextListFragment(field)
        findNavController().navigate(action)
    }
}
