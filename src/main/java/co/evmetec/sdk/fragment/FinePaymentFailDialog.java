/*
 * Shows a card-payment failure dialog with close and retry buttons, and tells the host activity
 * about the dismissal only when close was pressed.
 */
package co.evmetec.sdk.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import co.evmetec.sdk.R;

public class FinePaymentFailDialog extends DialogFragment implements View.OnClickListener {


    /**
     * True only after the close button is pressed; retry, back or an outside cancel leave it
     * false, and onCreate resets it to false.
     */
    boolean closeRequested ;


    @Override
    public void onClick(View v) {
        if(v.getId()== R.id.close_action){
            closeRequested = true;
            dismiss();
        }else if(v.getId()== R.id.retry_action){
            closeRequested = false;
            dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FinePaymentDialog);
        closeRequested=false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_fine_payment_fail_credit_card, container, false);

        rootView.findViewById(R.id.close_action).setOnClickListener(this);
        rootView.findViewById(R.id.retry_action).setOnClickListener(this);

        return rootView;

    }



    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        final Activity act = getActivity();
        // A retry dismissal is not forwarded, so the activity's OnDismissListener runs only after
        // a close.
        if (closeRequested && act instanceof OnDismissListener) {
            ((OnDismissListener) act).onDismiss(dialog);
        }
    }



}
