/*
 * Shows a dialog where a code is typed into a DigitCodeWidget and checked with the settings
 * repository's card-blocked query. The widget reports each complete code through onCodeEntered and
 * withdraws it through onCodeCleared. The button with id cancelCodeCashAction calls submitCode,
 * which clears the input and hides the keyboard before it observes the answer. A true answer
 * dismisses this dialog and shows CashCodeValidationFragment2 through the same fragment manager,
 * while false reveals the wrong-code view. The views holder is built in onCreateView, which must
 * run before prepareInput or resetInput read it.
 */
package co.evmetec.sdk.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;

import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.ui.hoponui.DigitCodeWidget;

public class CashCodeValidationFragment extends DialogFragment
        implements DigitCodeWidget.DigitCodeListener, View.OnClickListener {

    /**
     * The last complete code reported by the widget. It is null until one is entered, and again
     * after a digit is cleared or resetInput.
     */
    String code;

    /**
     * Set in onCreateView; any method reading it earlier throws a NullPointerException.
     */
    private CashCodeValidationViews views;

    /**
     * Looked up from the SdkManager singleton on every call rather than cached.
     */
    private DataRepository getRepository() {
        return SdkManager.getInstance().getDataRepository();
    }

    private void resetInput() {
        // Clearing the field here means a second tap submits nothing until the widget reports a
        // new complete code.
        code = null;
        views.digitCodeWidget.clearDigits();

        InputMethodManager imm = (InputMethodManager) views.digitCodeWidget.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput shows the keyboard with SHOW_FORCED when it is hidden; when it is
        // showing, HIDE_IMPLICIT_ONLY allows hiding only a keyboard that was shown implicitly.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        views.digitCodeWidget.focusFirstDigit();

        // Hides any earlier wrong-code message before the next check runs.
        views.wrongPinView.setVisibility(View.GONE);
    }

    /**
     * Called from onActivityCreated, after onCreateView has built views; the first digit is
     * focused both before and after the keyboard toggle.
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
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // By this point onCreateView has run, so views is set when prepareInput reads it.
        prepareInput();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.CashCodeDialog);
    }

    /**
     * R.layout.fragment_cash_code_validation_1
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cash_code_validation_1, container, false);

        views = new CashCodeValidationViews(view);

        views.digitCodeWidget.setDigitCodeListener(this);

        views.cancelButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The keyboard is hidden before super.onDismiss, while getView can still supply a window
        // token.
        hideKeyboard();

        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View view) {
        // The button with this id is the one that starts submitCode, and it is the only click
        // listener this fragment registers.
        if (view.getId() == R.id.cancelCodeCashAction) {
            submitCode();
        }
    }

    @Override
    public void onCodeEntered(String theCode) {
        code = theCode;
    }

    /**
     * Clearing a digit also clears code.
     */
    @Override
    public void onCodeCleared() {
        code = null;
    }

    private void submitCode() {
        // Copied to a final local because resetInput sets the field to null before the query is
        // made.
        final String theCode = code;

        // Null means no complete code is held, so the tap is logged and ignored.
        if (theCode == null) {
            SdkLog.verbose("CashCodeValidation", "theCode == null");

            return;
        }

        resetInput();

        hideKeyboard();

        // Observed with this fragment as lifecycle owner, so onChanged runs only while the
        // fragment is at least started, and the observer is removed when it is destroyed.
        getRepository().getSettingsRepo().observeCardBlocked(theCode).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean response) {
                // A null answer is only logged; the input stays cleared and no message is shown.
                if (response == null) {
                    SdkLog.error("CashCodeValidation", "verifyCashCode:response == null");

                    return;
                }

                if (response) {
                    dismiss();

                    // The fragment manager is read after dismiss; if it is null, the second dialog
                    // is not shown.
                    if (getFragmentManager() == null) {
                        SdkLog.error("CashCodeValidation", "getFragmentManager() == null");
                        return;
                    }

                    CashCodeValidationFragment2 fragment2 = new CashCodeValidationFragment2();
                    fragment2.show(getFragmentManager(), "CashCodeValidationDF2");
                } else {
                    // The dialog stays open with cleared digits, and the message stays visible
                    // until resetInput hides it on the next submit.
                    views.wrongPinView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Finds the three views by id once per inflated layout; CashCodeValidationViews2 uses the same
     * ids.
     */
    static class CashCodeValidationViews {
        DigitCodeWidget digitCodeWidget;
        View wrongPinView;
        View cancelButton;

        public CashCodeValidationViews(View view) {
            digitCodeWidget = view.findViewById(R.id.digitCodeWidget);
            wrongPinView = view.findViewById(R.id.wrong_pin_code);
            cancelButton = view.findViewById(R.id.cancelCodeCashAction);
        }
    }
}
