/*
 * Shows one step of a card write, chosen by the writeType argument: a waiting or writing screen
 * with a progress percentage, a finish screen with an optional barcode, or an error screen with or
 * without retry. onCreate reads the arguments and error texts. onCreateView inflates the layout
 * for the type, wires printing, and starts the writing animation and the barcode watch.
 * onViewCreated fills the error views, and they are filled again once the contract price arrives.
 * The parent CardWriteContainerFragment drives progress through animateProgressTo and
 * playPulseAnimation, and it receives retry, cancel and receipt choices, while cancelling goes
 * through two HODialogV2 dialogs whose answers come back to onOptionSelected by tag.
 */
package co.evmetec.sdk.fragment.write;

import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import co.evmetec.sdk.HOBarcodeView;
import co.evmetec.sdk.R;
import co.evmetec.sdk.SkipBackPress;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.analytics2.HOAnalyticEvent;
import co.evmetec.sdk.fragment.HODialogV2;
import co.evmetec.sdk.hravkav.RKParser;
import co.evmetec.sdk.network.v1.models.ChargingStatus;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.repo.SdkRepository;
import co.evmetec.sdk.CurrencyFormatter;
import co.evmetec.sdk.viewmodel.CouponViewModel;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WritingNestedFragment extends Fragment implements View.OnClickListener, HODialogV2.ResultListener, SkipBackPress {

    private static final String TAG = "WritingNestedFragment";
    private static final String WRITE_TYPE = "writeType";
    private static final String RESULT = "result";
    private static final String BAR_CODE = "barCode";
    private static final String TAG_CANCEL_CONTRACT_DIALOG = "cancelContractDialog";
    private static final String TAG_CANCEL_CONTRACT_CONFIRMED_DIALOG = "cancelContractConfirmedDialog";
    /**
     * Fraction from 0 to 1, animated by progressAnimator through getProgressText and
     * setProgressText.
     */
    private float progressText;
    private int writeType;
    private int resultCode;
    private String barCode;
    /**
     * True while the writing screen hides its cancel button; cancelCharging does nothing while it
     * is set.
     */
    private boolean cancelBlocked;
    /**
     * Created only for the writing types 2 and 12 and cleared in onDestroyView, so it is null on
     * every other screen.
     */
    private ObjectAnimator progressAnimator;
    /**
     * Maps result codes to error titles; it is empty until onCreate fills it and stays empty if
     * there is no context then.
     */
    private Map<Integer, String> errorStrings = new HashMap<>();
    /**
     * Set from the fetched contract; null until that arrives.
     */
    private Integer priceCents;
    /**
     * Null outside onCreateView to onDestroyView.
     */
    private WritingViews views;
    public WritingNestedFragment() {
        super();
    }

    public static WritingNestedFragment newInstance(int writeType) {
        final Bundle args = new Bundle();
        args.putInt(WRITE_TYPE, writeType);
        final WritingNestedFragment fragment = new WritingNestedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void showCancelConfirmedDialog() {
        // Its answer comes back to onOptionSelected under TAG_CANCEL_CONTRACT_CONFIRMED_DIALOG.
        new HODialogV2.Builder(getActivity(), 0)
                .setTitle(R.string.rk_alert_write_cancel_confirmed_title)
                .setMessage(R.string.rk_alert_write_cancel_confirmed_message)
                .setPositiveButton(R.string.rk_alert_write_cancel_confirmed_positive_button)
                .show(getFragmentManager(), TAG_CANCEL_CONTRACT_CONFIRMED_DIALOG, this);
    }

    private String getAmountText() {
        if (priceCents == null) {
            SdkLog.warn(TAG, "amount == null");
            return "";
        }

        // Cents become a decimal amount, for example 1250 gives 12.5, formatted as shekels; before
        // the price is known the message gets an empty string instead.
        return CurrencyFormatter.formatCurrency(new BigDecimal(priceCents / 100.0), "ILS");
    }

    // Write types 1-5 are card write states, 11-14 are pre-purchase write states
    @LayoutRes
    private int getLayoutForState() {
        // Types 2 and 12 share the writing layout; a type not listed gives 0.
        switch (writeType) {
            case 2:
            case 12:
                return R.layout.rk_write_writing;

            case 5:
                return R.layout.rk_write_finish;

            case 11:
                return R.layout.rk_pre_purchase_write_waiting;

            case 13:
                return R.layout.rk_pre_purchase_write_error_with_retry;

            case 14:
                return R.layout.rk_pre_purchase_write_error_no_retry;

            case 4:
                return R.layout.rk_write_error_no_retry;

            case 1:
                return R.layout.rk_write_waiting;

            case 3:
                return R.layout.rk_write_error_with_retry;

        }
        return 0;
    }

    @NonNull
    private DataRepository getSession() {
        return SdkManager.getInstance().getDataRepository();
    }

    private void startWaitingAnimation() {
        // For the writing types the cancel button is hidden and cancellation is blocked for 30
        // seconds.
        if (writeType == 2 ||
                writeType == 12) {
            cancelBlocked = true;
            if (views.cancelButton != null) {
                views.cancelButton.setVisibility(View.GONE);
                // Posted on the looper of the thread running onCreateView; the view may be gone by
                // the time this runs, hence the null check before showing the button.
                new Handler().postDelayed(() -> {
                    cancelBlocked = false;
                    if (views == null)
                        return;
                    views.cancelButton.setVisibility(View.VISIBLE);
                }, 30000);
            }
            if (views.progressTextView != null) {
                // Animates this fragment's progressText by name, calling setProgressText each
                // frame, from 0% to 5% over three seconds until the parent retargets it.
                progressAnimator = ObjectAnimator.ofFloat(this, "progressText", 0.0f, 0.05f);//Start from 0.0
                progressAnimator.setDuration(3000); // Set the duration of the animation
                progressAnimator.start(); // Start the animation
            }
        }
    }

    private void observeBarCode() {
        // Only the finish screen shows a barcode, and only once the settings repository reports it
        // is initialized and a barcode argument was given.
        if (writeType != 5)
            return;

        getWriteState().observeInitialized().observe(getViewLifecycleOwner(), isInitialized -> {
            if (isInitialized != null
                    && isInitialized
                    && views.barcodeView != null
                    && barCode != null) {
                views.barcodeView.setVisibility(View.VISIBLE);
                views.barcodeView.setBarcode(barCode);
            }
        });
    }

    private void showErrorCode() {
        // resultCode is 0 when the fragment was made without one.
        if (views.errorCodeView != null)
            views.errorCodeView.setText(getString(R.string.rk_write_error_code_format, resultCode));
    }

    private void showErrorText() {
        if (views.errorTextView != null) {
            // A topup of subtype 13 gets the coupon no-retry text; any other gets a message naming
            // the amount, which is empty on the first pass and filled when refreshViews runs again
            // after the fetch.
            if (writeType == 4) {
                String errorText;
                DataRepository session = getSession();
                if (session.getTopupTransaction().subType == 13)
                    errorText = getString(R.string.rk_fail_writing_coupon_no_retry_message);
                else
                    errorText = getString(R.string.rk_fail_writing_no_retry_message_format, getAmountText());
                views.errorTextView.setText(errorText);
            }
            if (writeType == 14) {
                String errorText = getString(R.string.rk_alert_pre_purchase_write_cancel_confirmed_message);
                views.errorTextView.setText(errorText);
            }
        }
    }

    private void showBlackListError() {
        // Only result code 9009 replaces the support text, and only on layouts that have that
        // view.
        if (resultCode == 9009 && views.errorSupportView != null) {
            views.errorSupportView.setText(R.string.rk_loading_failed_no_retry_black_list_support);
        }
    }

    /**
     * Runs once from onViewCreated and again when the contract arrives; each step skips views the
     * current layout lacks, but views itself must be set.
     */
    private void refreshViews() {
        showErrorTitle();
        showErrorText();
        showErrorCode();
        showBlackListError();
    }

    private void showErrorTitle() {
        if (views.errorTitleView == null)
            return;

        // Titles are set only on the no-retry error screens, types 4 and 14.
        if (writeType != 4
                && writeType != 14)
            return;

        // A non-empty mapped text for resultCode wins; otherwise each type falls back to its
        // generic title, for example a code missing from the map on type 4 shows the generic
        // loading-failed text.
        if (errorStrings.containsKey(resultCode) && errorStrings.get(resultCode) != null && !"".equals(errorStrings.get(resultCode))) {
            String text = errorStrings.get(resultCode);
            views.errorTitleView.setText(text);
        } else {
            if (writeType == 14) {
                views.errorTitleView.setText(R.string.rk_pre_purchase_write_fail_generic);
            }

            if (writeType == 4) {
                views.errorTitleView.setText(R.string.rk_loading_failed_without_retry_message_generic);
            }
        }
    }

    private void fetchContractForWrite() {
        // Scoped to this fragment, so the view model outlives view recreation; observed with the
        // view lifecycle, so updates stop when the view is destroyed.
        CouponViewModel mViewModel = new ViewModelProvider(this).get(CouponViewModel.class);
        mViewModel.fetchContractForWrite().observe(getViewLifecycleOwner(), contract -> {
            if (contract != null) {
                priceCents = contract.getPriceCents();
                refreshViews();
            } else {
                SdkLog.warn(TAG, "fetchContractForWrite contract == null");
            }
        });
    }

    @NonNull
    SdkRepository getWriteState() {
        return getSession().getSettingsRepo();
    }

    float getProgressText() {
        return progressText;
    }

    @Override
    public boolean isSkipBackPress() {
        cancelCharging();
        return true;
    }

    public void showPrintButton() {
        // Reveals the SMS notice text when the layout has one; the print button itself is wired in
        // onCreateView.
        if (views != null
                && views.smsNoticeView != null) {
            views.smsNoticeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.retry_button) {
            getSession().postAnalyticEvent(new HOAnalyticEvent("Try charging again"));
            // The parent must be a CardWriteContainerFragment, or the cast fails.
            CardWriteContainerFragment parent = (CardWriteContainerFragment) getParentFragment();
            if (parent != null)
                parent.retryWrite();

        } else if (v.getId() == R.id.cancelAndRefundAction) {
            cancelCharging();

        } else if (v.getId() == R.id.cancelAndRefundActionNoRetry) {
            if (getActivity() != null)
                getActivity().finish();

        } else if (v.getId() == R.id.close_button_write_finish) {
            if (getActivity() != null)
                getActivity().finish();

        } else if (v.getId() == R.id.exit_pre_purchase_wait_write) {
            if (getActivity() != null)
                getActivity().finish();

        } else if (v.getId() == R.id.action_print) {
            // Reachable only once onCreateView has attached this listener to the print button,
            // which needs printing support and an account.
            CardWriteContainerFragment parent = (CardWriteContainerFragment) getParentFragment();
            if (parent != null)
                parent.handleReceiptChoice(true);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing keys leave resultCode at 0 and barCode null, depending on which factory made the
        // fragment.
        if (getArguments() != null) {
            writeType = getArguments().getInt(WRITE_TYPE);
            resultCode = getArguments().getInt(RESULT);
            barCode = getArguments().getString(BAR_CODE);
        } else {
            SdkLog.warn(TAG, "onCreate:getArguments() == null");
        }
        if (getContext() != null)
            errorStrings = RKParser.createErrorStrings(getContext(), true);
        else
            SdkLog.warn(TAG, "onCreate:getContext() == null");

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        @LayoutRes final int layout = getLayoutForState();
        final View messageLayout = inflater.inflate(layout, container, false);
        views = new WritingViews(messageLayout, this);

        // Print visibility follows the account stream: the button is shown and clickable with an
        // account, and hidden without one or without printing support.
        if (views.printButton != null) {
            final DataRepository dataRepository = getSession();
            if (dataRepository.supportsPrinting()) {
                getWriteState().observeAccount().observe(getViewLifecycleOwner(), accountEntity -> {
                    if (accountEntity != null) {
                        views.printButton.setVisibility(View.VISIBLE);
                        views.printButton.setOnClickListener(this);
                    } else {
                        views.printButton.setVisibility(View.GONE);
                    }
                });
            } else {
                views.printButton.setVisibility(View.GONE);
            }
        }

        // Both need views set, so they follow its creation.
        startWaitingAnimation();
        observeBarCode();

        return messageLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        views = null;
        // With the animator gone, animateProgressTo does nothing and playPulseAnimation calls its
        // listener at once.
        progressAnimator = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the error views with what is known now; fetchContractForWrite refreshes them when
        // the price arrives.
        refreshViews();
        fetchContractForWrite();
    }

    public void setProgressText(float progressText) {
        this.progressText = progressText;
        if (views != null && views.progressTextView != null) {
            // Called by the animator each frame; 0.426 shows "43%", and the same text is logged at
            // verbose level.
            views.progressTextView.setText(String.format(Locale.ENGLISH, "%.0f%%", (progressText * 100)));
            SdkLog.verbose(TAG, String.format(Locale.ENGLISH, "progress: %.0f%%", (progressText * 100)));
        }
    }

    /**
     * Used for error screens, where resultCode picks the title and is shown as the error code.
     */
    public static WritingNestedFragment newInstanceWithResult(int writeType, int resultCode) {
        final Bundle args = new Bundle();
        args.putInt(WRITE_TYPE, writeType);
        args.putInt(RESULT, resultCode);
        final WritingNestedFragment fragment = new WritingNestedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used for the finish screen, where observeBarCode shows this barcode.
     */
    public static WritingNestedFragment newInstanceWithBarCode(int writeType, String barCode) {
        final Bundle args = new Bundle();
        args.putInt(WRITE_TYPE, writeType);
        args.putString(BAR_CODE, barCode);
        final WritingNestedFragment fragment = new WritingNestedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void playPulseAnimation(AnimatorListenerAdapter listenerAdapter) {
        // Without a running animator (the result came while the waiting state was shown) the
        // listener is told at once, so the finish screen still follows.
        if (progressAnimator == null) {
            listenerAdapter.onAnimationEnd(null);
            return;
        }
        //Stop the animator changer the values and start again
        progressAnimator.removeAllListeners();
        // Listeners are removed before end() so ending the running climb notifies nobody, and the
        // caller's listener is added after it so it fires only when the pulse ends.
        progressAnimator.end();
        progressAnimator.addListener(listenerAdapter);

        // A quick pulse from 95% to 100% over 100 ms, starting where animateProgressTo caps.
        progressAnimator.setFloatValues(0.95f, 1.0f);
        progressAnimator.setDuration(100);
        progressAnimator.start();
    }

    public void animateProgressTo(AnimatorListenerAdapter listenerAdapter, float to) {
        if (progressAnimator == null)
            return;
        //Stop the animator changer the values and start again
        progressAnimator.removeAllListeners();
        progressAnimator.end();
        progressAnimator.addListener(listenerAdapter);
        to = Math.min(to, 0.95f); //Do not reach 100%

        // Starts from the current value, so to=0.5 at 5% moves from 5% to 50% over 200 ms, and
        // to=1.0 stops at 95%, leaving the last step to playPulseAnimation.
        progressAnimator.setFloatValues(progressText, to);
        progressAnimator.setDuration(200);
        progressAnimator.start();
    }

    private void cancelCharging() {
        // getString and the fragment managers need an attached fragment.
        if (!isAdded()) {
            SdkLog.warn(TAG, "!isAdded()");
            return;
        }
        if (cancelBlocked)
            return;

        // The session is cancelled before the dialog appears, so it stays cancelled whichever
        // option the user then picks.
        CardWriteContainerFragment parent = (CardWriteContainerFragment) getParentFragment();
        if (parent != null)
            parent.cancelSession();

        String message = getString(R.string.rk_alert_write_cancel_charging_refund_message);
        new HODialogV2.Builder(getContext(), 0)
                .setTitle(R.string.rk_alert_write_cancel_charging_refund_title)
                .setMessage(message)
                .setNegativeButton(R.string.rk_alert_write_cancel_charging_refund_negative_button)
                .setPositiveButton(R.string.rk_alert_write_cancel_charging_refund_positive_button)
                .show(getParentFragmentManager(), TAG_CANCEL_CONTRACT_DIALOG, this);
    }

    @Override
    public void onOptionSelected(String tag, int option) {
        // The two dialogs are told apart by tag; on the cancel dialog, option 1 retries through
        // the parent and option 2 asks for confirmation, and other values are ignored.
        if (TAG_CANCEL_CONTRACT_DIALOG.equals(tag)) {
            switch (option) {
                case 1:
                    getSession().postAnalyticEvent(new HOAnalyticEvent("Try charging again"));
                    CardWriteContainerFragment parent = (CardWriteContainerFragment) getParentFragment();
                    if (parent != null)
                        parent.retryWrite();
                    break;
                case 2:
                    showCancelConfirmedDialog();
                    break;
            }
        }
        else if (TAG_CANCEL_CONTRACT_CONFIRMED_DIALOG.equals(tag)) {

            // Any answer from the confirmation dialog aborts: an analytic event and an
            // aborted-by-user status are posted, then the activity finishes.
            HOAnalyticEvent event = new HOAnalyticEvent("Charge now Cancel contract");
            event.setEvmeTecOnly(true);
            getSession().postAnalyticEvent(event);

            getSession().postChargingStatus(ChargingStatus.ABORTED_BY_USER.getIntValue(), (Integer) null);
            if (getActivity() != null)
                getActivity().finish();
        }
    }
    /**
     * Looks up every view any write layout may hold; ids absent from the inflated layout stay
     * null, which is why callers check each one.
     */
    private static class WritingViews {

        private TextView progressTextView;
        private TextView errorTitleView;
        private TextView errorTextView;
        private TextView errorCodeView;
        private TextView errorSupportView;

        private View smsNoticeView;
        private final View retryButton;
        private View printButton;
        private View cancelButton;
        private HOBarcodeView barcodeView;

        WritingViews(@NonNull View messageLayout, View.OnClickListener listener) {
            retryButton = messageLayout.findViewById(R.id.retry_button);

            progressTextView = messageLayout.findViewById(R.id.progressText);
            errorTitleView = messageLayout.findViewById(R.id.rk_write_error_title);
            errorTextView = messageLayout.findViewById(R.id.error_text);
            errorCodeView = messageLayout.findViewById(R.id.error_code);
            errorSupportView = messageLayout.findViewById(R.id.error_support);
            printButton = messageLayout.findViewById(R.id.action_print);
            smsNoticeView = messageLayout.findViewById(R.id.text_sms_will_be_sent);
            cancelButton = messageLayout.findViewById(R.id.cancelAndRefundAction);
            barcodeView = messageLayout.findViewById(R.id.barcode);
            // Each button present gets this fragment as listener, so onClick tells them apart by
            // id; the print button is left to onCreateView.
            if (retryButton != null) {
                retryButton.setOnClickListener(listener);
            }
            if (cancelButton != null) {
                cancelButton.setOnClickListener(listener);
            }

            View cancelButtonNoRetry = messageLayout.findViewById(R.id.cancelAndRefundActionNoRetry);
            if (cancelButtonNoRetry != null) {
                cancelButtonNoRetry.setOnClickListener(listener);
            }
            View closeFinish = messageLayout.findViewById(R.id.close_button_write_finish);
            if (closeFinish != null) {
                closeFinish.setOnClickListener(listener);
            }
            View closePrePurchaseWait = messageLayout.findViewById(R.id.exit_pre_purchase_wait_write);
            if (closePrePurchaseWait != null) {
                closePrePurchaseWait.setOnClickListener(listener);
            }
        }

    }
}
