/*
 * Runs the second login step: the user types the SMS code, and it is sent to the repository with
 * the phone number and country code given to newInstance. Three paths start verification: the text
 * watcher when the input reaches four characters, the sign button, and an editor action on the
 * code field. Each path shows a progress dialog, and the sign button stays disabled until the
 * observed response arrives. Success hands control to HORavKavSdk.loginDone, error code 1 shows
 * the bad-code message and any other failure a generic one. The views holder lives from
 * onCreateView to onDestroyView, which dismisses the progress dialog before dropping it.
 */
package co.evmetec.sdk.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import co.evmetec.sdk.HORavKavSdk;
import co.evmetec.sdk.LoginUtil;
import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.repo.SmsLoginSendCodeResponse;

/**
 * Handles Login2 - validate code
 */
public class SmsLoginFragment extends Fragment implements TextWatcher, TextView.OnEditorActionListener, View.OnClickListener {

    /**
     * Read from the arguments in onCreate; without arguments it stays null and is sent to the
     * repository as null.
     */
    private String phoneNumber;

    private String countryCode;

    private LoginViews views;

    private DataRepository getRepository() {
        return SdkManager.getInstance().getDataRepository();
    }

    /**
     * Shows the resource text as the message, under the login_evmetec title.
     */
    private void showErrorResource(int resourceId) {
        // The string resource becomes the message, and login_evmetec the title.
        showDialog(getString(resourceId), getString(R.string.login_evmetec));
    }

    /**
     * Uses the login_evmetec string as the message, with an empty title.
     */
    private void showGenericError() {
        showDialog(getString(R.string.login_evmetec), "");
    }

    /**
     * Builds a new AlertDialog on each call and keeps no reference to it, so each error opens its
     * own dialog.
     */
    private void showDialog(String text, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(title);
        builder.setMessage(text);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shared by the sign button and onEditorAction, so both disable the button and show progress
     * before sending.
     */
    private final View.OnClickListener signClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setSignButtonEnabled(false);

            showProgress();
            // The raw text is sent on, and verifyCode passes it through LoginUtil.onlyNumbers.
            String sms = views.codeInput.getText().toString();
            verifyCode(sms);
        }
    };

    /**
     * The two values travel in the arguments Bundle under the keys that onCreate reads back.
     */
    public static SmsLoginFragment newInstance(@NonNull String theNumber, @NonNull String countryCode) {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", theNumber);
        bundle.putString("countryCode", countryCode);

        SmsLoginFragment theFrag = new SmsLoginFragment();
        theFrag.setArguments(bundle);
        return theFrag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing arguments are only logged, and the fragment continues with null number and
        // country code.
        if (getArguments() != null) {
            phoneNumber = getArguments().getString("phoneNumber");
            countryCode = getArguments().getString("countryCode");
        } else {
            SdkLog.error("LoginStage2", "onCreate getArguments() == null");
        }
    }

    /**
     * R.layout.login_screen2
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.login_screen2, container, false);

        views = new LoginViews(view);

        // The activity's back handling decides where this leads.
        view.findViewById(R.id.did_not_got_sms_button).setOnClickListener(this);

        // Belongs to views so that onDestroyView can dismiss it; one instance is reused for every
        // attempt.
        views.progressDialog = new ProgressDialog(getContext());

        views.codeInput.addTextChangedListener(this);
        views.codeInput.setOnEditorActionListener(this);

        views.signButton.setOnClickListener(signClickListener);

        // Focuses the code field as soon as the view is built so typing can start at once.
        focusAndShowKeyboard(views.codeInput);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissed before views is nulled, because dismissProgress reaches the dialog through
        // views.
        dismissProgress();
        views = null;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Exactly four characters count as complete, so typing the fourth digit of "1234" submits
        // at once, while a fifth character or a deletion disables the button; non-digits count
        // toward the four.
        if (s.length() == 4) {
            views.signButton.setEnabled(true);
            showProgress();
            verifyCode(views.codeInput.getText().toString());
        } else {
            views.signButton.setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        SdkLog.debug("LoginStage2", "onEditorAction " + actionId);

        // Submit on search/done/send actions or on an Enter key press
        if (actionId != EditorInfo.IME_ACTION_SEARCH
                && actionId != EditorInfo.IME_ACTION_DONE
                && actionId != EditorInfo.IME_ACTION_SEND
                && (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
            // Other actions return false so the editor keeps its default handling.
            return false;
        }

        // Runs the sign button's own listener, so the button is disabled and progress is shown
        // before sending.
        signClickListener.onClick(views.signButton);
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.did_not_got_sms_button) {
            if (null != getActivity()) {
                getActivity().onBackPressed();
            }
        }
    }

    private void verifyCode(String phoneNumberWithCode) {
        String smsCode = LoginUtil.onlyNumbers(phoneNumberWithCode);

        setSignButtonEnabled(false);

        // Each call adds a new observer with this fragment as lifecycle owner, so repeated
        // submissions each receive their own response while the fragment is at least started.
        getRepository().smsLoginSendCode(countryCode, phoneNumber, smsCode).observe(this, new Observer<SmsLoginSendCodeResponse>() {
            @Override
            public void onChanged(SmsLoginSendCodeResponse response) {
                // Done for every response, including null, so the user can try again after any
                // outcome.
                dismissProgress();
                setSignButtonEnabled(true);

                if (response == null) {
                    SdkLog.error("LoginStage2", "verifyCode aBoolean == null");
                    return;
                }

                if (response.isSuccessful) {
                    // Passes the current activity, which is null if the fragment has been
                    // detached.
                    HORavKavSdk.getInstance().loginDone(getActivity());
                } else {
                    // Error code 1 gets the specific bad-code text; every other code falls through
                    // to the generic dialog.
                    if (response.errorCode == 1) {
                        showErrorResource(R.string.login_bad_code);
                    } else {
                        showGenericError();
                    }
                }
            }
        });
    }

    private void dismissProgress() {
        // Accepts a missing holder or dialog, so it is a no-op after onDestroyView.
        if ((views != null) && (views.progressDialog != null)) {
            views.progressDialog.dismiss();
        }
    }

    /**
     * Unlike dismissProgress, this and showProgress read views without a null check and need the
     * view to exist.
     */
    private void setSignButtonEnabled(boolean isEnabled) {
        views.signButton.setEnabled(isEnabled);
    }

    private void showProgress() {
        if (views.progressDialog != null) {
            views.progressDialog.setMessage(getString(R.string.login_dialog_message_waiting_for_token));
            views.progressDialog.show();
        }
    }

    private void focusAndShowKeyboard(final View EdTx) {
        if (getContext() == null) {
            return;
        }

        // The keyboard is requested only if the field accepted focus, and SHOW_IMPLICIT asks for
        // it without forcing it.
        if (EdTx.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(EdTx, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Holds the sign button and code field found by id, plus the progress dialog that onCreateView
     * attaches afterwards.
     */
    static class LoginViews {
        private ProgressDialog progressDialog;

        private final Button signButton;
        private final EditText codeInput;

        LoginViews(View view) {
            signButton = view.findViewById(R.id.sign_button);
            codeInput = view.findViewById(R.id.sms_code_entry);
        }
    }
}
