/*
 * Collects card details typed by hand in a custom Dialog and hands them to a registered listener.
 * Either the next button or the DONE action on the personal-id field runs validateAndSubmit. It
 * strips non-digits from each field and checks lengths; if every check passes, it dismisses the
 * dialog and calls CreditCardListener.onCreditCardEntered. Input that fails a check returns
 * silently and leaves the dialog open. If no listener was set through setListener, the card is
 * dropped after dismissal.
 */
package co.evmetec.sdk.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import co.evmetec.sdk.R;

/**
 * R.style.DialogFragmentManualCreditCard
 * R.layout.manual_credit_card_dialog
 */
public class ManualCreditCardDialogFragment extends DialogFragment
        implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Set in onCreateDialog and nulled in onDestroyView, so validateAndSubmit needs the view to
     * still exist.
     */
    private ManualCreditCardViews views;

    private CreditCardListener theListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Asks for the soft keyboard to be shown whenever the dialog window gets input focus;
        // getDialog must be non-null here.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Inflated with no parent because the Dialog built below becomes its container.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.manual_credit_card_dialog, null);

        views = new ManualCreditCardViews(view);

        view.findViewById(R.id.next).setOnClickListener(this);

        views.personalIdInput.setOnEditorActionListener(this);

        Dialog theDialog = new Dialog(getContext(), R.style.DialogFragmentManualCreditCard);

        theDialog.setContentView(view);

        return theDialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        views = null;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only IME_ACTION_DONE submits; returning false in every case leaves the editor's default
        // handling of the action in place.
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                validateAndSubmit();
                break;
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.next) {
            validateAndSubmit();
        }
    }

    private void validateAndSubmit() {
        CreditCardData card = new CreditCardData();

        // Non-digits are removed, so "4580 1234 5678" becomes "458012345678", whose 12 digits pass
        // the minimum of 8.
        card.cardNumber = views.cardNumberInput.getText().toString().replaceAll("\\D+","");
        if (card.cardNumber.length() < 8) {
            return;
        }

        // The CVV has no length check and may be empty.
        card.cvv = views.cvvInput.getText().toString().replaceAll("\\D+","");

        card.expYear = views.expYearInput.getText().toString().replaceAll("\\D+","");
        // The year must be exactly two digits, so "26" passes and "2026" fails.
        if (card.expYear.length() != 2) {
            return;
        }

        card.expMonth = views.expMonthInput.getText().toString().replaceAll("\\D+","");
        // A single-digit month is zero-padded, so "3" becomes "03"; empty or three-digit input
        // still fails the next check, and no range check exists, so "13" passes.
        if (card.expMonth.length() == 1) {
            card.expMonth = "0" + card.expMonth;
        }
        if (card.expMonth.length() != 2) {
            return;
        }

        // personalId stays null when the field is empty; a field holding only non-digits becomes
        // an empty string.
        if (views.personalIdInput.getText().length() > 0) {
            card.personalId = views.personalIdInput.getText().toString().replaceAll("\\D+","");
        }

        // The dialog is dismissed before the listener runs, so the listener sees it already
        // closing.
        dismiss();

        if (theListener != null) {
            theListener.onCreditCardEntered(card);
        }
    }

    public void setListener(CreditCardListener listener) {
        this.theListener = listener;
    }

    public interface CreditCardListener {
        void onCreditCardEntered(CreditCardData theCreditCard);
    }

    public static class ManualCreditCardViews {
        public EditText cardNumberInput;
        public EditText cvvInput;
        public EditText expMonthInput;
        public EditText expYearInput;
        public EditText personalIdInput;

        public ManualCreditCardViews(View view) {
            cardNumberInput = view.findViewById(R.id.credit_card_number);
            cvvInput = view.findViewById(R.id.credit_card_cvv);
            expMonthInput = view.findViewById(R.id.credit_card_exp_date_month);
            expYearInput = view.findViewById(R.id.credit_card_exp_date_year);
            personalIdInput = view.findViewById(R.id.personal_id);
        }
    }

    public static class CreditCardData {
        public String cardNumber;
        public String cvv;
        public String expYear;
        public String expMonth;
        public String personalId;
    }
}
