/*
 * Collects a phone number to start a credit contract flow, then picks the next step once the SDK
 * repository has loaded. Typing runs a text watcher that updates the error text and the next
 * button from the same 10-or-more-digit check. Next, or the keyboard's done action, saves a new
 * contract state holding the number, shows progress and observes the repository's loading stream.
 * Each emission hides the progress and, from the repository's flags, either clears the input and
 * shows one of two dialogs or navigates to contract types. The view holder lives from onCreateView
 * to onDestroyView, and every method that touches it checks for null first.
 */
package co.evmetec.sdk.fragment.rp;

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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.repo.RpContractRepository;
import co.evmetec.sdk.repo.RpContractState;

public class RpCreditEnterPhoneFragment extends Fragment {
    /**
     * Holds the looked-up views; it is null outside onCreateView to onDestroyView, which is why
     * every helper returns early on null.
     */
    private PhoneEntryViews views;

    /**
     * Kept as a field so the same watcher is attached to each newly inflated input; error
     * visibility is updated before the button, and both use readPhoneNumber.
     */
    private final TextWatcherAdapter phoneTextWatcher = new TextWatcherAdapter() {
        @Override
        public void afterTextChanged(Editable s) {
            updateErrorVisibility();
            updateNextButton();
        }
    };

    private void hideKeyboard() {
        // Assumes the fragment is attached and has a view, which holds when this runs from a click
        // on that view.
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @NonNull
    public static RpCreditEnterPhoneFragment newInstance() {
        final Bundle args = new Bundle();
        final RpCreditEnterPhoneFragment fragment = new RpCreditEnterPhoneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void submitPhoneNumber() {
        if (views == null)
            return;

        final String phoneNumber = readPhoneNumber();
        if (phoneNumber == null) {
            SdkLog.verbose("RPCreditChargeFillDetails", "next:phoneNumber == null");
            return;
        }

        // A fresh state carries only the contract code; its other fields keep their defaults.
        final RpContractState state = new RpContractState();
        state.contractCode = phoneNumber;
        getChargeState().saveContractState(state);

        //Start next step
        views.showProgress();
        // The emitted value is not read: on each emission the progress is hidden and the next
        // screen is chosen from the repository's current flags, tied to the view's lifecycle.
        getChargeState().observeLoading().observe(getViewLifecycleOwner(), isLoading -> {
            views.hideProgress();

            // Order matters: the syncing case is checked first, so it wins even when there are no
            // pending contracts; both dialog cases clear the input so the user starts over.
            if (getChargeState().isSyncing()) {
                views.phoneInput.setText(null);
                showFullDiscountDialog();
                return;
            }

            if (!getChargeState().hasPendingContracts()) {
                views.phoneInput.setText(null);
                showContractInCycleDialog();
                return;
            }

            // Reached only when the repository is not syncing and pending contracts exist.
            new RpFragmentNavigator(getParentFragmentManager()).showContractTypes();
        });
    }

    private void showContractInCycleDialog() {
        final ContractInCycleDialogFragment fragment = new ContractInCycleDialogFragment();
        fragment.show(getParentFragmentManager(), null);
    }

    private void showFullDiscountDialog() {
        final FullDiscountDialogFragment fragment = new FullDiscountDialogFragment();
        fragment.show(getParentFragmentManager(), null);
    }

    private void updateNextButton() {
        if (views == null)
            return;

        final String phoneNumber = readPhoneNumber();
        if (phoneNumber == null) {
            SdkLog.verbose("RPCreditChargeFillDetails", "next:phoneNumber == null");
            views.nextButton.setEnabled(false);
            return;
        }

        views.nextButton.setEnabled(true);
    }

    private void updateErrorVisibility() {
        final PhoneEntryViews views = this.views;
        if (views == null)
            return;

        // An empty field hides the error rather than flagging it; for example "123" shows the
        // error, while "" and "0501234567" hide it.
        if (views.phoneInput.getText().toString().length() == 0 || readPhoneNumber() != null)
            views.errorView.setVisibility(View.GONE);
        else {
            views.errorView.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    RpContractRepository getChargeState() {
        return getSession().getCardSettingsRepo();
    }

    @NonNull
    DataRepository getSession() {
        return SdkManager.getInstance().getDataRepository();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.rksdk_rp_credit_charge_start_enter_phone, container, false);
        views = new PhoneEntryViews(view);
        views.nextButton.setOnClickListener(this::onNextClicked);
        views.phoneInput.addTextChangedListener(phoneTextWatcher);
        views.phoneInput.setOnEditorActionListener(this::onEditorAction);
        // Close finishes the whole host activity, not just this fragment.
        views.closeButton.setOnClickListener(v -> closeFragment());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        views = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(R.string.rksdk_rp_credit_charge_fill_details_title);
    }

    private void onNextClicked(View v) {
        hideKeyboard();
        submitPhoneNumber();
    }

    private void closeFragment() {
        SdkLog.debug("RPCreditChargeFillDetails", "closeRPCreditCharge");

        // Guarded because the click may arrive after the fragment has left its activity.
        if (getActivity() != null)
            getActivity().finish();
    }

    @Nullable
    private String readPhoneNumber() {
        if (views == null)
            return null;

        final String phoneNumber = views.phoneInput.getText().toString();
        // The whole text must be ten or more ASCII digits: "0501234567" passes, while
        // "050-123-4567" or the nine-digit "050123456" give null.
        if (phoneNumber.matches("\\d{10,}")) {
            return phoneNumber;
        }

        return null;
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitPhoneNumber();
        }

        // Returning false leaves the event unconsumed, so the keyboard's default handling of the
        // action still runs.
        return false;
    }

    /**
     * Empty bodies for the two unused callbacks let subclasses implement only afterTextChanged.
     */
    static abstract class TextWatcherAdapter implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Looks up the layout's views once per view creation; progress is shown and hidden by
     * visibility only.
     */
    static class PhoneEntryViews {
        View nextButton;
        View errorView;
        View closeButton;
        View progressView;
        TextView phoneInput;

        public PhoneEntryViews(View view) {
            nextButton = view.findViewById(R.id.credit_charge_fill_details_next);
            phoneInput = view.findViewById(R.id.credit_charge_fill_details_phone_number);
            errorView = view.findViewById(R.id.credit_charge_fill_details_phone_number_error);
            closeButton = view.findViewById(R.id.rp_charge_close);
            progressView = view.findViewById(R.id.progress);
        }

        public void hideProgress() {
            progressView.setVisibility(View.GONE);
        }

        public void showProgress() {
            progressView.setVisibility(View.VISIBLE);
        }
    }
}
