/*
 * Feeds a RecyclerView form in which each row is one editable field described by a
 * ProfilesResponse.ResponseRequirements entry. setupData must be called first: it stores the
 * requirement list and two value maps, sizes a per-position text buffer, picks the initial ID
 * kind, and then rebinds everything. Each ViewHolder fills its input from the maps or the buffer
 * and sets up its keyboard, picker and ID chooser by field kind. It reports typing, editor
 * actions, picker requests and ID choice through the adapter's public callbacks. Once showErrors
 * is called, every later bind also runs the field's validation and shows the message on its
 * TextInputLayout.
 */
package co.evmetec.profilelibrary.ui.main

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.evmetec.profilelibrary.Log
import co.evmetec.profilelibrary.R
import co.evmetec.profilelibrary.TextValidator
import co.evmetec.profilelibrary.databinding.ProfileLibItemInputTextBinding
import co.evmetec.profilelibrary.network.ProfilesResponse
import co.evmetec.profilelibrary.ui.main.ProfileSubmitRequestTextsAdapter.Identifications.ISRAEL_ID
import co.evmetec.profilelibrary.ui.main.ProfileSubmitRequestTextsAdapter.Identifications.PASSPORT

import com.google.android.material.textfield.TextInputLayout

class ProfileSubmitRequestTextsAdapter :
    RecyclerView.Adapter<ProfileSubmitRequestTextsAdapter.ViewHolder>() {

    /**
     * Which kind of ID an ID-number field accepts when the chooser is shown; it selects both the
     * input type and the validator used.
     */
    enum class Identifications {ISRAEL_ID, PASSPORT}

    private val logTag = "ProfileTextsAdapter"
    /**
     * Requirement rows in display order; null until setupData, so getItemCount is 0 before then.
     */
    private var items: List<ProfilesResponse.ResponseRequirements>? = null
    /**
     * Last text seen per row, indexed like items. The text watcher writes it, and bind reads it
     * when neither map supplies a value. It is recreated empty on each setupData.
     */
    private var dataset: Array<String?>? = null
    /**
     * Value sources keyed by fieldName. In onBindViewHolder a non-null entry in allDataListAlt
     * wins over this map, whose value is used only when it is a String.
     */
    private var allDataList: Map<String, Any?>? = null
    private var allDataListAlt: Map<String, String?>? = null
    /**
     * When true, ID-number rows show the ID/passport chooser and validate according to
     * selectedIdentification. When false, they take digits and always use the Israeli ID check.
     */
    private var useIdentificationSelection = false
    /**
     * Set by showErrors and never cleared in this class, so once set, every bind validates its
     * row.
     */
    private var showErrors: Boolean = false

    /**
     * Shared by all rows. It is set by setupData from is_passport and by the radio group listener,
     * and read by bind and the ID validator. A null value skips both radio checks and both
     * kind-specific validations.
     */
    var selectedIdentification: Identifications? = null

    /**
     * Hooks for the hosting screen; each receives the row's current text, its requirement and its
     * layout. A null hook is skipped.
     */
    var afterItemTextChanged: ((text: String, responseRequirements: ProfilesResponse.ResponseRequirements, layout: TextInputLayout) -> Unit)? = null
    var onItemEditActionDone: (() -> Unit)? = null
    /**
     * Its Boolean result is returned from the editor action listener. True consumes
     * IME_ACTION_NEXT, and false lets the default handling run.
     */
    var onItemEditorActionNext: ((text: String, responseRequirements: ProfilesResponse.ResponseRequirements, layout: TextInputLayout) -> Boolean)? = null
    /**
     * Called with the input view and the bound position for date, gender and list rows, either
     * when the input gains focus or when it is clicked.
     */
    var onRequestPickerAction: ((view: View, pos: Int) -> Unit)? = null
    var onIdentificationSelected: ((text: String, responseRequirements: ProfilesResponse.ResponseRequirements, layout: TextInputLayout) -> Unit)? = null

    /**
     * The listeners added in init live for the holder's whole life and read responseRequirements
     * when each event fires, so they follow whatever row the holder is rebound to.
     */
    inner class ViewHolder(val binding: ProfileLibItemInputTextBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Requirement of the row currently bound; every listener and validator returns early while
         * it is null.
         */
        var responseRequirements: ProfilesResponse.ResponseRequirements? = null

        init {
            binding.detailsFieldInput.addTextChangedListener(MyTextWatcher())
            binding.radioGroupIdentification.setOnCheckedChangeListener(::onIdentificationCheckChange)
            binding.detailsFieldInput.setOnEditorActionListener(::onEditorAction)
        }

        /**
         * Everything a previous row may have changed (clickability, chooser visibility, input
         * type, soft keyboard) is reset here, because holders are recycled between rows.
         */
        fun bind(
            responseRequirements:ProfilesResponse.ResponseRequirements,
            position: Int,
            currentValue: String?
        ) {
            this.responseRequirements = responseRequirements

            // Set on every bind rather than in init, so the lambda captures this row's position
            // and requirement. Picker rows request their picker as soon as they gain focus.
            // Clickability is re-enabled only by a posted task after focus is gained, and is
            // dropped on focus loss. This toggling sits inside the let, so it happens only when
            // onRequestPickerAction is set.
            binding.detailsFieldInput.setOnFocusChangeListener { _, hasFocus ->
                Log.d(logTag, "detailsFieldInput focusChange:hasFocus:${hasFocus}")
                onRequestPickerAction?.let {
                    if (responseRequirements.isDate() || responseRequirements.isGender() || responseRequirements.isPickFromList() ) {
                        if (hasFocus) {
                            it(binding.detailsFieldInput, position)
                        }
                    }
                    if (hasFocus) {
                        binding.detailsFieldInput.post {
                            binding.detailsFieldInput.isClickable = true
                        }
                    } else {
                        binding.detailsFieldInput.isClickable = false
                    }

                }
            }
            // A click on an already focused picker row asks for the picker again for this
            // position.
            binding.detailsFieldInput.setOnClickListener {
                Log.d(logTag, "detailsFieldInput clicked")
                onRequestPickerAction?.let {
                    if (responseRequirements.isDate() || responseRequirements.isGender() || responseRequirements.isPickFromList() ) {
                        it(binding.detailsFieldInput, position)
                    }
                }
            }
            // Start every bind non-clickable and with the chooser hidden; the focus listener and
            // the ID branch below turn these back on where needed.
            binding.detailsFieldInput.isClickable = false
            binding.israelIdPassPortChooserContainer.visibility = GONE

            binding.detailsFieldInputLayout.hint = responseRequirements.description
            // A value from the maps passed in by onBindViewHolder comes first, otherwise the
            // buffered text for this position. setText fires MyTextWatcher, so the buffer and
            // afterItemTextChanged also receive the bound value.
            binding.detailsFieldInput.setText(
                currentValue
                    ?: dataset?.get(position)
            )

            // Defaults that the when below overrides per kind. Email is tested first, so a
            // requirement whose type is email never reaches the other branches.
            binding.detailsFieldInput.setShowSoftInputOnFocus(true)
            binding.detailsFieldInput.inputType = InputType.TYPE_CLASS_TEXT
            when {
                responseRequirements.type?.isEmail() == true -> {
                    binding.detailsFieldInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                }
                responseRequirements.isGender() -> {
                    // Gender, date and list rows keep the soft keyboard from opening on focus;
                    // their value is expected from the picker opened through
                    // onRequestPickerAction.
                    binding.detailsFieldInput.setShowSoftInputOnFocus(false)
                    AccessibilityHelper.setTextAndButtonTrait(binding.detailsFieldInput, responseRequirements.description)
                }
                // First and last name keep the plain text defaults set above.
                responseRequirements.isFirstName() -> {
                }
                responseRequirements.isLastName() -> {
                }
                responseRequirements.isDate() -> {
                    binding.detailsFieldInput.setShowSoftInputOnFocus(false)
                    AccessibilityHelper.setTextAndButtonTrait(binding.detailsFieldInput, responseRequirements.description)
                }
                responseRequirements.isPickFromList() -> {
                    binding.detailsFieldInput.setShowSoftInputOnFocus(false)
                    AccessibilityHelper.setTextAndButtonTrait(binding.detailsFieldInput, responseRequirements.description)
                }
                responseRequirements.isIdNumber() -> {
                    // With the chooser on, the input type and hint follow selectedIdentification.
                    // check() may also fire onIdentificationCheckChange, which repeats these
                    // settings and calls onIdentificationSelected.
                    if (useIdentificationSelection) {
                        binding.israelIdPassPortChooserContainer.visibility = VISIBLE
                        when (selectedIdentification) {
                            ISRAEL_ID -> {
                                binding.radioGroupIdentification.check(R.id.radio_israeli_id)
                                binding.detailsFieldInput.inputType = InputType.TYPE_CLASS_NUMBER
                            }
                            PASSPORT -> {
                                binding.radioGroupIdentification.check(R.id.radio_passport)
                                binding.detailsFieldInputLayout.hint = binding.detailsFieldInputLayout.resources.getString(R.string.rk_profile_form_passport_field)
                                binding.detailsFieldInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                            }
                            // No choice yet, so this bind checks no radio and the text defaults
                            // remain.
                            null -> {}
                        }
                    } else {
                        // Without the chooser, an ID-number row is numeric only.
                        binding.detailsFieldInput.inputType = InputType.TYPE_CLASS_NUMBER
                    }
                }
            }

            // Validation reads the buffered text for this position, not currentValue. A null
            // buffer entry validates as an empty string.
            if (showErrors) {
                validateFieldsWithErrors(dataset?.get(position) ?: "")
            }
        }

        /**
         * An empty value gets the empty-field message and a single character gets the invalid
         * message. Any value of two or more characters passes: "5" fails and "12" passes. No date
         * format is checked here.
         */
        private fun validateFieldsWithErrorsDate(data: String) {
            val layout = binding.detailsFieldInputLayout
            val context = layout.context
            val responseRequirements = responseRequirements ?: return
            when {
                data.isEmpty() -> {
                    layout.error =
                        context.getString(R.string.ravpass_validation_empty_android, responseRequirements.description)
                    layout.isErrorEnabled = true
                }
                data.length <= 1 -> {
                    layout.error =
                        context.getString(R.string.ravpass_validation_error_android, responseRequirements.description)
                    layout.isErrorEnabled = true
                }
                else -> {
                    layout.isErrorEnabled = false
                }
            }
        }

        /**
         * Same length rules as the date check: only emptiness and a length of at least 2 are
         * tested.
         */
        private fun validateFieldsWithErrorsGender(data: String) {
            val layout = binding.detailsFieldInputLayout
            val context = layout.context
            val responseRequirements = responseRequirements ?: return
            when {
                data.isEmpty() -> {
                    layout.error =
                        context.getString(R.string.ravpass_validation_empty_android, responseRequirements.description)
                    layout.isErrorEnabled = true
                }
                data.length <= 1 -> {
                    layout.error =
                        context.getString(R.string.ravpass_validation_error_android, responseRequirements.description)
                    layout.isErrorEnabled = true
                }
                else -> {
                    layout.isErrorEnabled = false
                }
            }
        }

        /**
         * A null type counts as valid, so when the requirement has no type, only an empty string
         * can fail.
         */
        private fun validateFieldsWithErrorsEmail(data: String) {
            val layout = binding.detailsFieldInputLayout
            val context = layout.context
            val responseRequirements = responseRequirements ?: return
            when {
                data.isEmpty() -> {
                    layout.error =
                        context.getString(R.string.ravpass_validation_empty_android, responseRequirements.description)
                    layout.isErrorEnabled = true
                }
                !(responseRequirements.type?.isValidEmail(data) ?: true) -> {
                    layout.error =
                        context.getString(R.string.ravpass_validation_error_android, responseRequirements.description)
                    layout.isErrorEnabled = true
                }
                else -> {
                    layout.isErrorEnabled = false
                }
            }
        }

        /**
         * Branches are tried in order and the first match wins. Without the chooser, every
         * non-empty value must pass validateIsraeliId. With it, ISRAEL_ID uses validateIsraeliId,
         * PASSPORT uses validatePassport, and a null selection accepts any non-empty value.
         */
        private fun validateFieldsWithErrorsIdNumber(data: String) {
            val layout = binding.detailsFieldInputLayout
            val context = layout.context
            val responseRequirements = responseRequirements ?: return
            when {
                data.isEmpty() -> {
                    layout.error =
                        context.getString(R.string.ravpass_validation_empty_android, responseRequirements.description)
                    layout.isErrorEnabled = true
                }
                !useIdentificationSelection && !TextValidator.validateIsraeliId(data) -> {
                    layout.error =
                        context.getString(R.string.ravpass_validation_error_android, responseRequirements.description)
                    layout.isErrorEnabled = true
                }
                selectedIdentification == ISRAEL_ID && !TextValidator.validateIsraeliId(data) -> {
                    layout.error =
                        context.getString(R.string.ravpass_validation_error_android, responseRequirements.description)
                    layout.isErrorEnabled = true
                }
                selectedIdentification == PASSPORT && !TextValidator.validatePassport(data) -> {
                    layout.error =
                        context.getString(R.string.ravpass_validation_error_android, responseRequirements.description)
                    layout.isErrorEnabled = true
                }
                else -> {
                    layout.isErrorEnabled = false
                }
            }
        }

        /**
         * Dispatches on field kind in the same precedence as bind, except that date is tested
         * before email. Name rows and all other rows use type.isValid, with a null type treated as
         * valid. When a value is invalid, an empty value gets the empty message and any other
         * value gets the invalid message.
         */
        private fun validateFieldsWithErrors(data: String) {
            Log.d(logTag, "validateFieldsWithErrors:${data}")
            val layout = binding.detailsFieldInputLayout
            val context = layout.context
            val responseRequirements = responseRequirements ?: return
            when {
                responseRequirements.isDate() -> {
                    validateFieldsWithErrorsDate(data)
                }
                responseRequirements.type?.isEmail() == true -> {
                    validateFieldsWithErrorsEmail(data)
                }
                responseRequirements.isIdNumber() -> {
                    validateFieldsWithErrorsIdNumber(data)
                }
                responseRequirements.isGender() -> {
                    validateFieldsWithErrorsGender(data)
                }
                responseRequirements.isFirstName() -> {
                    if (!(responseRequirements.type?.isValid(data) ?: true)) {
                        if (data.isEmpty()) {
                            layout.error =
                                context.getString(R.string.ravpass_validation_empty_android, responseRequirements.description)
                        } else {
                            layout.error =
                                context.getString(R.string.ravpass_validation_error_android, responseRequirements.description)
                        }
                        layout.isErrorEnabled = true
                    } else {
                        layout.isErrorEnabled = false
                    }
                }
                responseRequirements.isLastName() -> {
                    if (!(responseRequirements.type?.isValid(data) ?: true)) {
                        if (data.isEmpty()) {
                            layout.error =
                                context.getString(R.string.ravpass_validation_empty_android, responseRequirements.description)
                        } else {
                            layout.error =
                                context.getString(R.string.ravpass_validation_error_android, responseRequirements.description)
                        }
                        layout.isErrorEnabled = true
                    } else {
                        layout.isErrorEnabled = false
                    }
                }
                else -> {
                    if (!(responseRequirements.type?.isValid(data) ?: true)) {
                        if (data.isEmpty()) {
                            layout.error =
                                context.getString(R.string.ravpass_validation_empty_android, responseRequirements.description)
                        } else {
                            layout.error =
                                context.getString(R.string.ravpass_validation_error_android, responseRequirements.description)
                        }
                        layout.isErrorEnabled = true
                    } else {
                        layout.isErrorEnabled = false
                    }
                }
            }
        }

        /**
         * Returns false when nothing is bound, leaving the action to the system. For
         * IME_ACTION_NEXT the callback's result decides whether the action is consumed, and it is
         * false when no callback is set. DONE and every other action are reported as consumed.
         */
        private fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                val responseRequirements = responseRequirements ?: return false

                when (actionId) {
                    EditorInfo.IME_ACTION_NEXT -> {

                        val text = "${v.text}"
                        return onItemEditorActionNext?.let { it(text, responseRequirements, binding.detailsFieldInputLayout) } ?: false
                    }

                    EditorInfo.IME_ACTION_DONE -> {
                        onItemEditActionDone?.let { it() }
                    }

                    else -> {
                    }
                }
                return true
            }

        inner class MyTextWatcher : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {

                }

                /**
                 * Buffers the new text at the holder's current adapter position before checking
                 * the requirement, so the buffer is updated even while nothing is bound. The hook
                 * then receives the same text.
                 */
                override fun afterTextChanged(s: Editable?) {
                    dataset?.let {
                        it[adapterPosition] = "${s}"
                    }
                    val responseRequirements = responseRequirements?: return

                    afterItemTextChanged?.let { it("${s}", responseRequirements, binding.detailsFieldInputLayout) }
                }

            }

        /**
         * Reads the radio buttons directly instead of checkedId. The shared selectedIdentification
         * is updated before onIdentificationSelected runs, so the callback and later validation
         * see the new choice; the hint and input type are then switched to match. If neither radio
         * is checked, nothing changes.
         */
        private fun onIdentificationCheckChange(group: RadioGroup, checkedId: Int) {
            val responseRequirements = responseRequirements ?: return
            val text = binding.detailsFieldInput.text.toString()
            if (binding.radioIsraeliId.isChecked) {
                this@ProfileSubmitRequestTextsAdapter.selectedIdentification = ISRAEL_ID
                onIdentificationSelected?.let { it(text, responseRequirements, binding.detailsFieldInputLayout) }
                binding.detailsFieldInputLayout.hint = responseRequirements.description
                binding.detailsFieldInput.inputType = InputType.TYPE_CLASS_NUMBER
            } else if (binding.radioPassport.isChecked) {
                this@ProfileSubmitRequestTextsAdapter.selectedIdentification = PASSPORT
                onIdentificationSelected?.let { it(text, responseRequirements, binding.detailsFieldInputLayout) }
                binding.detailsFieldInputLayout.hint = binding.detailsFieldInputLayout.resources.getString(R.string.rk_profile_form_passport_field)
                binding.detailsFieldInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            }
        }

    }

    /**
     * Null only before setupData; an out-of-range position throws from List.get.
     */
    fun profileRequirementsAtPosition(position: Int): ProfilesResponse.ResponseRequirements? {
        return items?.get(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ProfileLibItemInputTextBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items?.get(position) ?: return
        val fieldName = item.fieldName ?: return
        val currentValue = allDataListAlt?.get(fieldName) ?: allDataList?.getValue(fieldName) as? String
        holder.bind(item, position, currentValue)
    }

    override fun getItemCount(): Int = items?.size ?: 0

    /**
     * Replaces all state at once. The buffer is recreated with one null per requirement,
     * discarding earlier typed text, and the ID kind is reset from is_passport. Only a Boolean
     * true selects PASSPORT; false, a missing key or a non-Boolean value gives ISRAEL_ID.
     * notifyDataSetChanged then rebinds every row.
     */
    fun setupData(
        profileRequirements: List<ProfilesResponse.ResponseRequirements>,
        allDataList: Map<String, Any?>,
        allDataListAlt: Map<String, String?>,
        useIdentificationSelection:Boolean) {

        items = profileRequirements
        this.allDataList = allDataList
        this.allDataListAlt = allDataListAlt


        this.useIdentificationSelection = useIdentificationSelection
        dataset = arrayOfNulls(profileRequirements.size)
        val isPassport = (allDataList["is_passport"] as? Boolean)
        val identification = when (isPassport) {
            true -> {
                PASSPORT
            }
            else -> ISRAEL_ID
        }
        selectedIdentification = identification
        notifyDataSetChanged()
    }

    /**
     * Turns validation on for all later binds and rebinds every row so that errors appear at once.
     */
    fun showErrors() {
        Log.d(logTag, "showErrors")
        showErrors = true
        notifyDataSetChanged()
    }
}
