/*
 * Shows a borderless dialog after a fine payment, with a message that carries the fine amount and
 * buttons to print or close. On creation it sets up point-of-sale device wrappers through
 * DeviceHolderBase, and each wrapper it builds is tied to this fragment's lifecycle. Once the view
 * exists, it prints at once unless the repository reports a pending sync, and it fills the message
 * from ConfigViewModel's config. Printing observes the repository's fine details and passes each
 * non-null list of label/value pairs to every wrapper that is set. Dismissal is forwarded to the
 * host activity when it implements OnDismissListener.
 */
package co.evmetec.sdk.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import co.evmetec.sdk.DeviceHolderBase;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.R;
import co.evmetec.sdk.poswrapper.pax.PaxPOSWrapperAbs;
import co.evmetec.sdk.poswrapper.pax.PaxPOSWrapperBuilder;
import co.evmetec.sdk.poswrapper.sunmi.SunmiPOSWrapperBuilder;
import co.evmetec.sdk.poswrapper.topwise.BluePOSWrapperAbs;
import co.evmetec.sdk.poswrapper.topwise.BluePOSWrapperFactory;
import co.evmetec.sdk.poswrapper.urovo.UrovoPOSWrapperAbs;
import co.evmetec.sdk.poswrapper.urovo.UrovoPOSWrapperBuilder;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.viewmodel.ConfigViewModel;

import java.util.List;

public class FinePaymentDoneDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Created in onCreate and set to null in onDestroy; printFineDetails uses it when details
     * arrive.
     */
    private PosWrappers posWrappers;
    /**
     * Exists only between onCreateView and onDestroyView; the config observer writes to it.
     */
    private TextView messageView;


    @Override
    public void onClick(View v) {
        // The print button runs the same print path as the automatic one in onViewCreated; each
        // tap registers another observer.
        if (v.getId() == R.id.print_action) {
            printFineDetails();
        } else if (v.getId() == R.id.close_action) {
            dismiss();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FinePaymentDialog);
        posWrappers = new PosWrappers();
        posWrappers.setupWrappers();
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // No title bar and a transparent window background leave the inflated layout to draw the
        // whole dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_fine_payment_done, container, false);

        rootView.findViewById(R.id.print_action).setOnClickListener(this);
        rootView.findViewById(R.id.close_action).setOnClickListener(this);
        messageView = rootView.findViewById(R.id.text1);
        return rootView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        posWrappers = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        messageView = null;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        final Activity act = getActivity();
        if (act instanceof OnDismissListener) {
            ((OnDismissListener) act).onDismiss(dialog);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() != null) {
            getActivity().setTitle(R.string.title_fine_payment_done);
        }
        // Automatic printing happens only when no sync is pending; the message subscription runs
        // either way.
        boolean pendingSyne = getRepository().hasPendingSync();
        if (!pendingSyne) {
            printFineDetails();
        }
        subscribeFineDetails();
    }

    private void printFineDetails() {
        // The observer is bound to the fragment's lifecycle, not the view's, so it keeps receiving
        // updates until the fragment is destroyed. Each non-null emission first calls refresh on
        // the repository and then dispatches the pairs.
        getRepository().observeFineDetails(getContext())
                .observe(this, new Observer<List<Pair<String, String>>>() {
                    @Override
                    public void onChanged(@Nullable List<Pair<String, String>> fineDetails) {
                        if (fineDetails != null) {
                            getRepository().refresh();
                            posWrappers.dispatchPairs(fineDetails);
                        }
                    }
                });
    }

    private void subscribeFineDetails() {
        // The view model is scoped to this fragment, so re-created views share one instance while
        // the fragment lives.
        ConfigViewModel viewModel = new ViewModelProvider(this).get(ConfigViewModel.class);
        viewModel.fetchConfig().observe(this, fineDetails -> {
            if (fineDetails == null) {
                SdkLog.error("FinePayment", "subscribeFineDetails:finePaymentFineDetailsRepo == null");
                return;
            }
            // The config's fineAmount fills the format string. A null config is logged and leaves
            // the text as the layout set it.
            final String message = getString(R.string.fine_payment_done_text_format, fineDetails.fineAmount);
            messageView.setText(message);
        });
    }

    @VisibleForTesting
    DataRepository getRepository() {
        return SdkManager.getInstance().getDataRepository();
    }

    private class PosWrappers extends DeviceHolderBase {
        /**
         * Sends the same list to each wrapper that is set; null fields are skipped.
         */
        public void dispatchPairs(List<Pair<String, String>> pairList) {
            if (topwisePosWrapper != null) {
                topwisePosWrapper.onExtras(pairList);
            }
            if (sunmiPosWrapper != null) {
                sunmiPosWrapper.onExtras(pairList);
            }
            if (paxPosWrapper != null) {
                paxPosWrapper.onExtras(pairList);
            }
            if (urovoPosWrapper != null) {
                urovoPosWrapper.onExtras(pairList);
            }
        }

        @Override
        protected void setupTopwisePos() {
            BluePOSWrapperAbs posWrapperAbs = new BluePOSWrapperFactory().build(FinePaymentDoneDialog.this.getContext());
            // Registering the wrapper as a lifecycle observer lets it react to this fragment's
            // lifecycle events; the Pax, Sunmi and Urovo wrappers are registered the same way.
            FinePaymentDoneDialog.this.getLifecycle().addObserver(posWrapperAbs);
            topwisePosWrapper = posWrapperAbs;
        }

        @Override
        protected void setupPax() {
            PaxPOSWrapperAbs posWrapperAbs = new PaxPOSWrapperBuilder().build(FinePaymentDoneDialog.this.getContext());
            FinePaymentDoneDialog.this.getLifecycle().addObserver(posWrapperAbs);
            paxPosWrapper = posWrapperAbs;
        }

        @Override
        protected void setupUsbNfc() {

        }

        @Override
        protected void setupNativeNfc() {

        }

        @Override
        protected void setupSunmi() {
            sunmiPosWrapper = new SunmiPOSWrapperBuilder().build(FinePaymentDoneDialog.this.getContext());
            FinePaymentDoneDialog.this.getLifecycle().addObserver(sunmiPosWrapper);
        }

        @Override
        protected void setupZaldalio() {

        }

        @Override
        protected void setupUrovo() {
            UrovoPOSWrapperAbs posWrapperAbs = new UrovoPOSWrapperBuilder().build(FinePaymentDoneDialog.this.getContext());
            FinePaymentDoneDialog.this.getLifecycle().addObserver(posWrapperAbs);
            urovoPosWrapper = posWrapperAbs;
        }
    }
}
