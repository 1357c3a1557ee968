/*
 * Collects a free top-up amount and a payment method, then moves to checkout. The amount is
 * checked against a fixed minimum of 10 and a maximum that arrives asynchronously from remote
 * settings. Every edit runs through amountWatcher, which trims the text to a number with at most
 * two decimals, then refreshes the error label and the next button's enabled state; both rely on
 * parseAmount. submit, reached from the button or the keyboard's done action, repeats the same
 * checks, stores the amount in hundredths and the payment method in the contract repository, and
 * opens checkout. Until the settings deliver a maximum, no amount is accepted.
 */
package co.evmetec.sdk.fragment.rp;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import co.evmetec.sdk.R;
import co.evmetec.sdk.CurrencyFormatter;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.repo.RpContractRepository;
import co.evmetec.sdk.repo.RpContractState;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.viewmodel.RemoteSettingsViewModel;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RpEnterAmountFragment extends Fragment {
    /**
     * Lower bound in whole currency units, compared with the parsed amount before it is scaled to
     * hundredths.
     */
    private static final Double MIN_AMOUNT = 10d;

    /**
     * Set in onCreateView and cleared in onDestroyView; callbacks check it for null because they
     * can run while no view exists.
     */
    private AmountViews views;
    /**
     * Stays null until remote settings arrive. While it is null, parseAmount returns null, so the
     * next button stays disabled and any non-empty input shows the error label.
     */
    private Double maxAmount;
    /**
     * Compiled in onCreate. It is anchored only at the start, so find() yields the longest valid
     * numeric prefix of the input.
     */
    private Pattern amountPattern;

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(views.phoneText.getWindowToken(), 0);
    }

    public static RpEnterAmountFragment newInstance() {
        Bundle args = new Bundle();
        RpEnterAmountFragment fragment = new RpEnterAmountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    static class AmountViews {
        View nextButton;
        TextView phoneText;
        TextView amountInput;
        TextView amountError;
        TextView nameText;
        RadioButton creditCardRadio;
        RadioButton cashRadio;

        public AmountViews(View view) {
            nextButton = view.findViewById(R.id.credit_charge_fill_details_next);
            phoneText = view.findViewById(R.id.credit_charge_fill_details_phone);
            amountInput = view.findViewById(R.id.credit_charge_fill_details_amount);
            amountError = view.findViewById(R.id.credit_charge_fill_details_amount_error);
            nameText = view.findViewById(R.id.credit_charge_fill_details_name);
            creditCardRadio = view.findViewById(R.id.radio_credit_card);
            cashRadio = view.findViewById(R.id.radio_credit_cash);
        }
    }

    /**
     * Thrown by parseAmount to tell callers which bound was broken, so updateAmountError can pick
     * the matching message.
     */
    static class BelowMinimumException extends Exception {
        public BelowMinimumException() {}
    }

    static class AboveMaximumException extends Exception {
        public AboveMaximumException() {}
    }

    private void submit() {
        if (null == views) {
            return;
        }
        Long amount;
        try {
            amount = parseAmount();
        } catch (BelowMinimumException | RpEnterAmountFragment.AboveMaximumException e) {
            SdkLog.debug("RPCreditChargeFillDetails2", "next", e);
            return;
        }

        if (amount == null) {
            SdkLog.debug("RPCreditChargeFillDetails2", "next:amount == null");
            return;
        }

        // payment method: 1 = cash, 2 = credit card
        int paymentMethod;
        if (views.cashRadio.isChecked()) {
            paymentMethod = 1;
        } else if (views.creditCardRadio.isChecked()) {
            paymentMethod = 2;
        } else {
            return;
        }

        // The amount is stored in hundredths; for example, 12.5 entered is stored as 1250.
        getStore().setLastSyncTime(amount);
        getStore().setSelectedIndex(paymentMethod);
        // The keyboard is hidden before the transaction so it does not stay open over the next
        // screen.
        hideKeyboard();
        new RpFragmentNavigator(getParentFragmentManager()).showCheckout();
    }

    private final EmptyTextWatcher amountWatcher = new EmptyTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            if (null == views) {
                return;
            }

            String amount = views.amountInput.getText().toString();
            Matcher matcher = amountPattern.matcher(amount);

            // For example, typing "12.345" matches "12.34", so the text is replaced. The
            // replacement fires this watcher again, but that time the text equals its match and
            // nothing changes. Input with no leading digit, such as ".5", finds no match and is
            // left as typed.
            if (matcher.find()) {
                String match = matcher.group(0);
                if (!amount.equals(match)) {
                    editable.clear();
                    editable.append(match);
                }
            }

            updateAmountError();
            updateSubmitEnabled();
        }
    };

    private void onPaymentMethodChanged() {
        updateSubmitEnabled();
    }

    private void subscribeSettings() {
        RemoteSettingsViewModel viewModel = new ViewModelProvider(this).get(RemoteSettingsViewModel.class);
        // Tied to the view lifecycle, so each recreated view gets its own observer and none
        // outlives its view.
        viewModel.getRemoteSettings().observe(getViewLifecycleOwner(), remoteSettingsEntity -> {
            if (remoteSettingsEntity == null) {
                SdkLog.error("RPCreditChargeFillDetails2", "remoteSettingsEntity == null");
                return;
            }

            // The error is refreshed on arrival because text typed earlier was judged while no
            // maximum was known.
            maxAmount = remoteSettingsEntity.kioskMaxCouponTransaction;

            updateAmountError();
        });
    }

    private void updateAmountError() {
        try {
            // Empty input hides the label, and so does a valid amount. A non-empty input that
            // parses to null shows the label with the text it last held; examples are ".5", or any
            // input typed before the maximum is known.
            if (views.amountInput.getText().toString().length() == 0 || null != parseAmount()) {
                views.amountError.setVisibility(View.GONE);
            } else {
                views.amountError.setVisibility(View.VISIBLE);
            }
        } catch (BelowMinimumException e) {
            views.amountError.setVisibility(View.VISIBLE);
            String formatted = CurrencyFormatter.formatCurrency(new BigDecimal(MIN_AMOUNT), "ILS");
            views.amountError.setText(getString(R.string.rksdk_rp_credit_charge_fill_details_amount_error_below_minimum_format, formatted));
        } catch (RpEnterAmountFragment.AboveMaximumException e) {
            Double maximum = getMaxAmount();
            if (null != maximum) {
                String formatted = CurrencyFormatter.formatCurrency(new BigDecimal(maximum), "ILS");
                views.amountError.setText(getString(R.string.rksdk_rp_credit_charge_fill_details_amount_error_above_maximum_format, formatted));
            }
            views.amountError.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Enables next only when the amount parses within bounds and one of the two payment radios is
     * checked. It runs after every edit and every radio click.
     */
    private void updateSubmitEnabled() {
        if (null == views) {
            return;
        }

        Long amount;
        try {
            amount = parseAmount();
        } catch (BelowMinimumException | RpEnterAmountFragment.AboveMaximumException e) {
            SdkLog.debug("RPCreditChargeFillDetails2", "next", e);
            views.nextButton.setEnabled(false);
            return;
        }

        if (amount == null) {
            SdkLog.debug("RPCreditChargeFillDetails2", "next:amount == null");
            views.nextButton.setEnabled(false);
            return;
        }

        boolean paymentSelected = views.creditCardRadio.isChecked() || views.cashRadio.isChecked();

        if (!paymentSelected) {
            views.nextButton.setEnabled(false);
            return;
        }

        views.nextButton.setEnabled(true);
    }


    RpContractRepository getStore() {
        return getRepo().getCardSettingsRepo();
    }

    DataRepository getRepo() {
        return SdkManager.getInstance().getDataRepository();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Means one or more digits, an optional dot and up to two decimals, as in "7", "7." or
        // "7.05"; there is no end anchor.
        amountPattern = Pattern.compile("^\\d+\\.?\\d{0,2}");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.rksdk_rp_credit_charge_fill_enter_amount, container, false);
        views = new AmountViews(view);

        String displayName = getDisplayName();
        if (displayName == null) {
            views.nameText.setVisibility(View.GONE);
        } else {
            views.nameText.setText(displayName);
        }

        views.phoneText.setText(getFormattedPhone());


        // The keyboard's done key submits the same way the next button does.
        views.amountInput.setOnEditorActionListener(this::onEditorAction);

        views.nextButton.setOnClickListener(v -> submit());

        views.amountInput.addTextChangedListener(amountWatcher);

        views.creditCardRadio.setOnClickListener(v -> onPaymentMethodChanged());
        views.cashRadio.setOnClickListener(v -> onPaymentMethodChanged());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        views = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(R.string.rksdk_rp_credit_charge_fill_details_title);
        subscribeSettings();
    }

    private String getFormattedPhone() {
        RpContractState chargeDetails = getStore().getCurrentContractState();

        if (null == chargeDetails) {
            SdkLog.error("RPCreditChargeFillDetails2", "getCheckoutPaymentText:ravpassChargeDetails == null");
            return null;
        }

        if (null == chargeDetails.contractCode) {
            SdkLog.error("RPCreditChargeFillDetails2", "getCheckoutPaymentText:ravpassChargeDetails == null");
            return null;
        }

        // A ten-digit code gets a dash after its third digit, so "0123456789" becomes
        // "012-3456789". Any other code is shown unchanged, and a missing state or code gives
        // null.
        if (chargeDetails.contractCode.matches("\\d{10}")) {
            return chargeDetails.contractCode.substring(0, 3) + "-" + chargeDetails.contractCode.substring(3);
        }

        return chargeDetails.contractCode;
    }

    /**
     * Returns the amount in hundredths. It returns null when there is no view, no maximum yet, or
     * input that does not fully match the amount format. Example with a maximum of 500: "9.99"
     * throws BelowMinimumException, "500" gives 50000, and "500.01" throws AboveMaximumException.
     */
    private Long parseAmount() throws BelowMinimumException, RpEnterAmountFragment.AboveMaximumException {
        if (null == views) {
            return null;
        }

        if (null == getMaxAmount()) {
            SdkLog.debug("RPCreditChargeFillDetails2", "next:maxAmount == null");
            return null;
        }

        String input = views.amountInput.getText().toString();
        // Requires a full match here, unlike the watcher's prefix search; "12." still passes and
        // parses as 12.0.
        if (!input.matches("^\\d+\\.?\\d{0,2}$")) {
            return null;
        }

        double amount = Double.parseDouble(input);

        if (amount < RpEnterAmountFragment.MIN_AMOUNT) {
            throw new RpEnterAmountFragment.BelowMinimumException();
        }

        double priceCoupon = amount * 100;

        if (null == getMaxAmount()) {
            return null;
        }

        if (amount > getMaxAmount()) {
            throw new RpEnterAmountFragment.AboveMaximumException();
        }

        // A product such as 10.29 times 100 may land just beside 1029 as a double; rounding yields
        // the whole count of hundredths.
        return Math.round(priceCoupon);
    }

    private Double getMaxAmount() {
        return maxAmount;
    }

    /**
     * A null result hides the name view in onCreateView.
     */
    private String getDisplayName() {

        RpContractState ravpassChargeDetails = getStore().getCurrentContractState();

        if (null == ravpassChargeDetails) {
            SdkLog.error("RPCreditChargeFillDetails2", "getCheckoutPaymentText:ravpassChargeDetails == null");
            return null;
        }

        if (null == ravpassChargeDetails.name) {
            SdkLog.error("RPCreditChargeFillDetails2", "getCheckoutPaymentText:ravpassChargeDetails == null");
            return null;
        }

        return ravpassChargeDetails.name;
    }


    /**
     * Lets the anonymous amountWatcher override only afterTextChanged.
     */
    abstract static class EmptyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // EMPTY
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // EMPTY
        }
    }

    /**
     * Returning false leaves the action unconsumed, so the editor's default handling still runs
     * after submit.
     */
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {

        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submit();
        }

        return false;
    }
}
