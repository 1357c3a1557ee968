/*
 * Dialog that collects a PIN through a DigitCodeWidget. The widget reports each complete code
 * through onCodeEntered and each clearing through onCodeCleared, and these keep pinCode current.
 * Confirm resets the widget, dismisses the dialog and then passes the saved code to the
 * PinCodeListener; reject only resets and dismisses. The soft keyboard is forced up once the view
 * exists and is hidden on dismiss.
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

import co.evmetec.sdk.R;
import co.evmetec.sdk.ui.hoponui.DigitCodeWidget;

public class PassPinCodeDialog extends DialogFragment implements DigitCodeWidget.DigitCodeListener{
    private PinCodeViews views;
    String pinCode;
    /**
     * Optional: when it is null, confirm dismisses without reporting the code.
     */
    private PinCodeListener listener;

    /**
     * Acts only when there is both an activity and a view whose window token can be used, so it
     * can run during dismiss after the view is gone.
     */
    private void hideKeyboard() {
        if (getActivity()!=null) {
            InputMethodManager inputManager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (getView()!=null) {
                inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }
        }
    }

    /**
     * Needs views, so it runs from onViewCreated, once the holder exists. The first digit is
     * focused both before and after the keyboard request.
     */
    private void showKeyboard() {
        views.digitCode.focusFirstDigit();
        InputMethodManager inputManager = (InputMethodManager)
                views.digitCode.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
        views.digitCode.focusFirstDigit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TransparentMaterialLightDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.rksdk_fragment_history_show_pass_pincode,
                container, false);

        views = new PinCodeViews(v);
        v.findViewById(R.id.history_refund_close).setOnClickListener((closeView)->{
            dismiss();
        });
        views.digitCode.setDigitCodeListener(this);
        views.confirmButton.setOnClickListener(this::onConfirmClicked);
        views.rejectButton.setOnClickListener(this::onRejectClicked);
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        hideKeyboard();
        super.onDismiss(dialog);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        showKeyboard();
    }

    /**
     * Clears the saved code and the digits, hides the wrong-PIN message, and raises the keyboard
     * again with focus on the first digit.
     */
    private void resetPin() {
        pinCode = null;
        views.digitCode.clearDigits();
        InputMethodManager inputManager = (InputMethodManager)
                views.digitCode.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
        views.digitCode.focusFirstDigit();
        views.wrongPinMessage.setVisibility(View.GONE);
    }

    @Override
    public void onCodeCleared() {
        this.pinCode = null;
    }

    @Override
    public void onCodeEntered(String code) {
        // Holds the last complete code. onCodeCleared and resetPin set it back to null.
        this.pinCode = code;
    }

    private void onConfirmClicked(View v) {
        // The code is copied before resetPin sets pinCode to null, so the listener receives the
        // entered value. If no complete code was entered, it receives null.
        String code = pinCode;
        resetPin();
        hideKeyboard();
        this.dismiss();
        if(listener!= null)
            listener.onPinEntered(code);
    }

    private void onRejectClicked(View v) {
        resetPin();
        hideKeyboard();
        this.dismiss();
    }

    public void setListener(PinCodeListener listener) {
        this.listener = listener;
    }

    /**
     * Holds the widget, the wrong-PIN message and the two action buttons, looked up once in
     * onCreateView.
     */
    static class PinCodeViews {
        DigitCodeWidget digitCode;
        View wrongPinMessage;
        View confirmButton;
        View rejectButton;

        public PinCodeViews (View v) {
            digitCode = v.findViewById(R.id.digitCodeWidget);
            wrongPinMessage = v.findViewById(R.id.wrong_pin_code);
            confirmButton = v.findViewById(R.id.action_confirm);
            rejectButton = v.findViewById(R.id.action_reject);
        }

    }

    /**
     * Called on confirm after the dialog is dismissed; the code may be null when the digits were
     * incomplete.
     */
    public interface PinCodeListener{
        void onPinEntered(String pinCode);
    }
}
