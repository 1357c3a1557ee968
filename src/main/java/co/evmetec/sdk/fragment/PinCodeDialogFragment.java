/*
 * Shows a dialog where the user types a digit code and, on confirm, checks it through the settings
 * repository, logging out when the check returns true. DigitCodeWidget reports the code through
 * onCodeEntered and onCodeCleared, which keep enteredCode current. Confirm reads that value,
 * clears the input and observes the LiveData of the check. Cancel clears the input and dismisses
 * the dialog, and each dismissal hides the keyboard. The keyboard is brought up once the activity
 * is created, after onCreateView has set views.
 */
package co.evmetec.sdk.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;

import co.evmetec.sdk.HORavKavSdk;
import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.ui.hoponui.DigitCodeWidget;

public class PinCodeDialogFragment extends DialogFragment implements DigitCodeWidget.DigitCodeListener, View.OnClickListener {

    /**
     * Arguments key for the optional dialog title.
     */
    private static String TITLE_KEY = "title";
    /**
     * The last complete code from the widget, or null after it is cleared; verifyCode does nothing
     * while it is null.
     */
    String  enteredCode;
    private SignOutViewHolder views;

    public static PinCodeDialogFragment newInstance(String title) {
        Bundle args = new Bundle();
        args.putString(TITLE_KEY, title);
        PinCodeDialogFragment f = new PinCodeDialogFragment();
        f.setArguments(args);
        return f;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so views and the code widget already exist.
        showKeyboardOnCodeInput();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CashCodeDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.rksdk_fragment_signout_pincode, container, false);
        views = new SignOutViewHolder(v);
        views.codeWidget.setDigitCodeListener(this);
        views.confirmButton.setOnClickListener(this);
        views.cancelButton.setOnClickListener(this);
        String title = getArguments().getString(TITLE_KEY);
        // A null title keeps whatever text the layout gives the title view.
        if (title != null) {
            views.titleView.setText(title);
        }
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        hideKeyboard();
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View v) {
        // These ids are the confirm and cancel buttons found by SignOutViewHolder.
        if (v.getId() == R.id.signout_action) {
            verifyCode();
        } else if (v.getId() == R.id.signout_cancel) {
            resetInput();
            hideKeyboard();
            this.dismiss();
        }
    }

    @Override
    public void onCodeEntered(String theCode) {
        this.enteredCode = theCode;
    }

    /**
     * Clearing a digit also clears enteredCode.
     */
    @Override
    public void onCodeCleared() {
        this.enteredCode = null;
    }

    // data
    private DataRepository getRepository() {
        return SdkManager.getInstance().getDataRepository();
    }

    private void hideKeyboard() {
        if (this.getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (getView() != null) {
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }
        }
    }

    private void resetInput() {
        this.enteredCode = null;
        views.codeWidget.clearDigits();
        InputMethodManager imm = (InputMethodManager) this.views.codeWidget.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggling with SHOW_FORCED brings the keyboard back for the next code, and the first
        // digit takes focus.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
        views.codeWidget.focusFirstDigit();
        views.wrongCodeView.setVisibility(View.GONE);
    }

    private void showKeyboardOnCodeInput() {
        views.codeWidget.focusFirstDigit();
        InputMethodManager imm = (InputMethodManager) this.views.codeWidget.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
        views.codeWidget.focusFirstDigit();
    }

    private void verifyCode() {
        final DataRepository repo = this.getRepository();

        // Copied into a local before resetInput runs, because resetInput sets enteredCode to null.
        final String theCode = this.enteredCode;
        if (theCode == null) {
            SdkLog.verbose("CashCodeValidation", "theCode == null");
            return;
        }
        // resetInput also hides the wrong-code message from an earlier attempt, so only the new
        // result can show it.
        resetInput();
        hideKeyboard();
        LiveData<Boolean> verifyResult = repo.getSettingsRepo().observeCardBlocked(theCode);
        // Observed with the dialog fragment as lifecycle owner. true dismisses the dialog and logs
        // out through the SDK; false shows the wrong-code message and leaves the dialog open.
        verifyResult.observe(this, response -> {
            if (response == null) {
                SdkLog.error("CashCodeValidation", "verifyCashCode:response == null");
                return;
            }
            if (response) {
                this.dismiss();
                HORavKavSdk.getInstance().logout(getActivity());
            } else {
                views.wrongCodeView.setVisibility(View.VISIBLE);
            }
        });

    }

    static class SignOutViewHolder {

        DigitCodeWidget codeWidget;
        View wrongCodeView;
        View confirmButton;
        View cancelButton;
        TextView titleView;

        public SignOutViewHolder(View rootView) {
            this.codeWidget = rootView.findViewById(R.id.digitCodeWidget);
            this.wrongCodeView = rootView.findViewById(R.id.wrong_pin_code);
            this.confirmButton = rootView.findViewById(R.id.signout_action);
            this.cancelButton = rootView.findViewById(R.id.signout_cancel);
            this.titleView = rootView.findViewById(R.id.title);
        }
    }

}
