/*
 * Dialog shown after a failed fine payment, with a close button. It records whether the user
 * closed it with that button, and only in that case forwards the dismiss event to the hosting
 * activity, provided the activity implements DialogInterface.OnDismissListener.
 */
package co.evmetec.sdk.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import co.evmetec.sdk.R;

public class FinePaymentFailDialog2 extends DialogFragment implements View.OnClickListener {
    /**
     * Reset to false in onCreate and set to true only by the close button, so other dismiss paths,
     * such as back, do not notify the activity.
     */
    boolean closedByUser ;


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_action) {
            closedByUser = true;
            dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FinePaymentDialog);
        closedByUser = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_fine_payment_fail_cash, container, false);
        View close = v.findViewById(R.id.close_action);
        close.setOnClickListener(this);
        return v;
    }

    // notifies the activity only when closed with the close button
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (closedByUser && getActivity() instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) getActivity()).onDismiss(dialog);
        }
    }
}
