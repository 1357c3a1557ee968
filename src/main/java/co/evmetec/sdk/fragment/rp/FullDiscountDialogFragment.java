/*
 * Shows a dialog about a full-discount profile whose title includes the currency of the contract
 * state held by the SDK's card settings repository. onCreateView inflates the view and wires its
 * close button. onViewCreated then reads the state through getChargeState, which reaches the
 * SdkManager singleton through getSession on every call.
 */
package co.evmetec.sdk.fragment.rp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.repo.RpContractRepository;
import co.evmetec.sdk.repo.RpContractState;

public class FullDiscountDialogFragment extends DialogFragment {
    private void onCloseClicked(View v) {
        dismiss();
    }

    @NonNull
    DataRepository getSession() {
        return SdkManager.getInstance().getDataRepository();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the transparent style is in place before the dialog window is built.
        this.setStyle(DialogFragment.STYLE_NORMAL, R.style.TransparentMaterialLightDialog);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.rksdk_rp_dialog_have_full_discount_profile, container, false);
        view.findViewById(R.id.rp_charge_close).setOnClickListener(this::onCloseClicked);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RpContractState state = getChargeState().getCurrentContractState();
        // With no current contract state, the title keeps the text from the layout.
        if (state != null) {
            ((TextView)view.findViewById(R.id.rp_dialog_have_full_discount_title)).setText(getString(R.string.rp_dialog_have_full_discount_title_format, state.currency));
        }
    }

    @NonNull
    RpContractRepository getChargeState() {
        return getSession().getCardSettingsRepo();
    }
}
