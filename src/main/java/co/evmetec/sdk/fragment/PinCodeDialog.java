/*
 * Shows a PIN entry dialog around a DigitCodeWidget and reports the entered code through
 * PinCodeListener when confirm is pressed. The widget's callbacks keep pinCode current. On
 * confirm, the dialog clears the widget, hides the keyboard and dismisses, then passes the value,
 * which may be null, to the listener. Reject and the close button dismiss without reporting. The
 * keyboard is forced open once the view is created and hidden on dismiss.
 */
package co.evmetec.sdk.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import co.evmetec.sdk.R;
import co.evmetec.sdk.ui.hoponui.DigitCodeWidget;

public class PinCodeDialog extends DialogFragment implements DigitCodeWidget.DigitCodeListener {
    private PinCodeViews views;
    /**
     * Set only by onCodeEntered and cleared by clearPin or onCodeCleared. It stays null until the
     * widget reports a finished code.
     */
    @Nullable
    String pinCode;
    /**
     * Set from outside through setPinCodeListener; it must be set before confirm is pressed for
     * the code to reach anyone.
     */
    @Nullable
    private PinCodeListener listener;

    public interface PinCodeListener {
        void onPinCodeEntered(@Nullable String pinCode);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.TransparentMaterialLightDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.rksdk_fragment_history_refund_pincode, container, false);

        views = new PinCodeViews(rootView);
        View closeDialogButtonView = rootView.findViewById(R.id.history_refund_close);
        // The close button only dismisses: the typed digits are not cleared and the listener is
        // not called.
        closeDialogButtonView.setOnClickListener(v -> dismiss());

        views.digitCodeWidget.setDigitCodeListener(this);

        views.confirmButton.setOnClickListener(this::onConfirmClicked);
        views.rejectButton.setOnClickListener(this::onRejectClicked);


        return rootView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Hides the keyboard before the base dismissal runs. hideKeyboard needs a current view for
        // its window token and otherwise does nothing.
        hideKeyboard();
        super.onDismiss(dialog);
    }

    private void hideKeyboard() {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (getView() != null) {
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showKeyboard();
    }

    private void showKeyboard() {
        // Focus goes to the first digit both before and after the keyboard is forced open, so
        // input starts there.
        views.digitCodeWidget.focusFirstDigit();
        ((InputMethodManager) views.digitCodeWidget
                .getContext()
                .getSystemService(Activity.INPUT_METHOD_SERVICE))
                .toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
        views.digitCodeWidget.focusFirstDigit();
    }

    private void clearPin() {
        pinCode = null;
        views.digitCodeWidget.clearDigits();
        ((InputMethodManager) views.digitCodeWidget
                .getContext()
                .getSystemService(Activity.INPUT_METHOD_SERVICE))
                .toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
        views.digitCodeWidget.focusFirstDigit();
        // Clearing also hides the wrong-PIN notice and reopens the keyboard on the first digit.
        views.wrongPinView.setVisibility(View.GONE);
    }

    @Override
    public void onCodeCleared() {
        pinCode = null;
    }

    @Override
    public void onCodeEntered(@NonNull String code) {
        pinCode = code;
    }

    private void onConfirmClicked(View view) {
        // The code is copied first because clearPin sets pinCode to null. The listener therefore
        // gets the code reported before the tap, or null if the widget never finished one.
        final String currentPinCode = pinCode;
        clearPin();
        hideKeyboard();
        dismiss();
        if (listener != null) {
            listener.onPinCodeEntered(currentPinCode);
        }
    }

    private void onRejectClicked(View view) {
        clearPin();
        hideKeyboard();
        dismiss();
    }

    /**
     * Holds the views looked up once in onCreateView; an id missing from the layout leaves its
     * field null.
     */
    static class PinCodeViews {
        DigitCodeWidget digitCodeWidget;
        View wrongPinView;
        View confirmButton;
        View rejectButton;

        public PinCodeViews(View root) {
            this.digitCodeWidget = root.findViewById(R.id.digitCodeWidget);
            this.wrongPinView = root.findViewById(R.id.wrong_pin_code);
            this.confirmButton = root.findViewById(R.id.action_confirm);
            this.rejectButton = root.findViewById(R.id.action_reject);
        }
    }

    public void setPinCodeListener(@Nullable PinCodeListener listener) {
        this.listener = listener;
    }
}
