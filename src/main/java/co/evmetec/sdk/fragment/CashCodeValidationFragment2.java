/*
 * Shows the second code dialog, which CashCodeValidationFragment opens after its check returns
 * true, and checks the typed code with the settings repository's availability query. The
 * DigitCodeWidget reports a complete code to onCodeEntered and withdraws it through onCodeCleared.
 * The cancelCodeCashAction button calls submitCode, which clears the digits, hides the keyboard
 * and observes the answer. True dismisses the dialog with no further step, and false shows the
 * wrong-code view while the dialog stays open. views is built in onCreateView before
 * onActivityCreated calls prepareInput.
 */
package co.evmetec.sdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;

import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.ui.hoponui.DigitCodeWidget;

public class CashCodeValidationFragment2 extends DialogFragment
        implements DigitCodeWidget.DigitCodeListener, View.OnClickListener {

    /**
     * The last complete code reported by the widget. Clearing a digit, which resetInput also does,
     * sets it back to null.
     */
    String code;

    private CashCodeValidationViews2 views;

    /**
     * Package-private, and looked up from the SdkManager singleton on every call.
     */
    DataRepository getRepository() {
        return SdkManager.getInstance().getDataRepository();
    }

    private void resetInput() {
        views.digitCodeWidget.clearDigits();

        InputMethodManager imm = (InputMethodManager) views.digitCodeWidget.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Shows the keyboard with SHOW_FORCED if it is hidden; if it is showing,
        // HIDE_IMPLICIT_ONLY hides it only when it was shown implicitly.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        views.digitCodeWidget.focusFirstDigit();

        // Removes a wrong-code message from an earlier attempt.
        views.wrongPinView.setVisibility(View.GONE);
    }

    /**
     * Runs from onActivityCreated, after views exists; the first digit is focused before and after
     * the keyboard toggle.
     */
    private void prepareInput() {
        views.digitCodeWidget.focusFirstDigit();

        InputMethodManager imm = (InputMethodManager) views.digitCodeWidget.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        views.digitCodeWidget.focusFirstDigit();
    }

    private void hideKeyboard() {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            if (getView() != null) {
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onCreateView has already run here, so views is not null.
        prepareInput();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same CashCodeDialog theme as the first dialog.
        setStyle(STYLE_NORMAL, R.style.CashCodeDialog);
    }

    /**
     * R.layout.fragment_cash_code_validation_2
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cash_code_validation_2, container, false);

        views = new CashCodeValidationViews2(view);

        views.digitCodeWidget.setDigitCodeListener(this);

        views.cancelButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        // Only the cancelCodeCashAction button is registered, and its click submits the code.
        if (view.getId() == R.id.cancelCodeCashAction) {
            submitCode();
        }
    }

    @Override
    public void onCodeEntered(String theCode) {
        code = theCode;
    }

    @Override
    public void onCodeCleared() {
        code = null;
    }

    private void submitCode() {
        // Taken before resetInput runs, because clearing the digits can null the field.
        final String theCode = code;

        // No complete code is held, so the tap is logged and nothing is sent.
        if (theCode == null) {
            SdkLog.verbose("CashCodeValidation", "theCode == null");

            return;
        }

        resetInput();

        hideKeyboard();

        // With this fragment as lifecycle owner, onChanged is delivered only while the fragment is
        // at least started, and the observer is removed when it is destroyed.
        getRepository().getSettingsRepo().observeAvailability(theCode).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean response) {
                // A null answer is logged, and the cleared input stays on screen without a
                // message.
                if (response == null) {
                    SdkLog.error("CashCodeValidation", "verifyCashCode:response == null");

                    return;
                }

                if (response) {
                    // This ends the two-step flow; nothing is passed back to the first dialog.
                    dismiss();
                } else {
                    // The dialog stays open for another attempt, and the next submit hides the
                    // message again.
                    views.wrongPinView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Finds the three views by the ids CashCodeValidationViews also uses.
     */
    static class CashCodeValidationViews2 {
        DigitCodeWidget digitCodeWidget;
        View wrongPinView;
        View cancelButton;

        public CashCodeValidationViews2(View view) {
            digitCodeWidget = view.findViewById(R.id.digitCodeWidget);
            wrongPinView = view.findViewById(R.id.wrong_pin_code);
            cancelButton = view.findViewById(R.id.cancelCodeCashAction);
        }
    }
}
