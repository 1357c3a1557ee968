/*
 * Shows a dialog that only informs and closes: the base class inflates the layout id given to the
 * constructor, and the close view found in onViewCreated dismisses the dialog.
 */
package co.evmetec.sdk.fragment.rp;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import co.evmetec.sdk.R;

public class ContractInCycleDialogFragment extends DialogFragment {
    public ContractInCycleDialogFragment() {
        super(R.layout.rksdk_rp_dialog_have_contract_in_current_billing_cycle);
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the dialog is created, or it does not apply to it.
        this.setStyle(DialogFragment.STYLE_NORMAL, R.style.TransparentMaterialLightDialog);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.rp_charge_close).setOnClickListener(this::onCloseClicked);
    }
}
