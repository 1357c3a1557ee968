/*
 * Runs the checkout screen for one contract. It loads the contract by id, shows its price, start
 * date and usable coupons, and then sends the purchase to cash, coupon or card payment. Button
 * taps reach a BuyProcess instance, whose next method checks the preconditions in a fixed order
 * before it hands off to the kiosk cash flow or to card search. Card data from the reader
 * wrappers, the raw text field or the manual form all meets in buyWithMagCard. Repository LiveData
 * results come back to observers that map numeric result codes to the card write step, alert
 * dialogs, a 3ds WebView or the coupon page. Fields such as contract, kiosk, coupons, buyProcess
 * and waitingForMagCard are shared state that these asynchronous callbacks read and replace.
 */
package co.evmetec.sdk.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import co.evmetec.sdk.ContractNameFormatter;
import co.evmetec.sdk.CurrencyFormatter;
import co.evmetec.sdk.DeviceHolderBase;
import co.evmetec.sdk.MagneticCardParserForUSBKey;
import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.adapters.ContractAdapter;
import co.evmetec.sdk.databinding.ContractDetailsBinding;
import co.evmetec.sdk.database.entity.PredefinedContract;
import co.evmetec.sdk.hravkav.ContractI;
import co.evmetec.sdk.hravkav.HONativeNFCWrapper;
import co.evmetec.sdk.hravkav.HOUSBNFCWrapper;
import co.evmetec.sdk.hravkav.HRavkavCard;
import co.evmetec.sdk.hravkav.ZaldalioWrapper;
import co.evmetec.sdk.hravkav.PredefinedContractI;
import co.evmetec.sdk.hravkav.RKParser;
import co.evmetec.sdk.hravkav.TransferContract;
import co.evmetec.sdk.network.v1.models.CouponV1;
import co.evmetec.sdk.network.v1.models.Kiosk;
import co.evmetec.sdk.poswrapper.common.CardDataCallback;
import co.evmetec.sdk.poswrapper.pax.PaxPOSWrapperBuilder;
import co.evmetec.sdk.poswrapper.sunmi.SunmiPOSWrapperBuilder;
import co.evmetec.sdk.poswrapper.topwise.BluePOSWrapperFactory;
import co.evmetec.sdk.poswrapper.topwise.IntCallback;
import co.evmetec.sdk.poswrapper.urovo.UrovoPOSWrapperBuilder;
import co.evmetec.sdk.repo.BuyWithCreditCardRequest;
import co.evmetec.sdk.repo.ContractPayment;
import co.evmetec.sdk.repo.ContractPriceInfo;
import co.evmetec.sdk.repo.ContractStatusBuilder;
import co.evmetec.sdk.repo.CouponRepository;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.repo.PurchaseResult;
import co.evmetec.sdk.repo.SdkRepository;
import co.evmetec.sdk.repo.WarCompensationRepository;
import co.evmetec.sdk.ui.common.HOCrashManager;
import co.evmetec.sdk.ui.hoponui.EvmetecAlertDialogBuilder;
import co.evmetec.sdk.ui.hoponui.RawAudioPlayer;
import co.evmetec.sdk.viewmodel.CouponViewModel;
import co.evmetec.sdk.viewmodel.KioskViewModel;


import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles clicks for its own buttons, receives the institution code chosen in
 * CouponSelectionDialog and the date chosen in ContractStartDatePickerFragment, and inflates
 * pos_charge_checkout through the Fragment layout constructor.
 */
public class CheckoutFragment extends Fragment implements View.OnClickListener, CouponSelectionDialog.CouponSelectionListener, ContractStartDatePickerFragment.DateSelectionListener {
    private static final String TAG = "RKContractCheckoutF";

    /**
     * Set only when the contract LiveData delivers a non-null value, and cleared in onDestroy.
     * Most purchase paths log and return early while it is null.
     */
    private ContractI contract;

    /**
     * Read from the RKContractId argument in onCreate. It stays 0 when the fragment has no
     * arguments.
     */
    private int contractId;

    /**
     * Latest usable coupons for the contract's operators. It stays null until they load, and it is
     * never loaded in war compensation mode; getCouponsTotal and askCouponsOrPayment treat null as
     * no coupons.
     */
    private ArrayList<CouponV1> coupons;
    /**
     * Main-looper handler used only to post and cancel the 3ds timeout. It is set to null in
     * onDestroy, after onDestroyView has already removed the pending timeout.
     */
    private Handler handler;

    /**
     * Non-null only between onViewCreated and onDestroyView. Asynchronous callbacks test it so
     * they don't write to a destroyed view.
     */
    private ContractDetailsHolder viewHolder;
    /**
     * Created in onCreate and owns the card reader wrappers. Set to null in onDestroy.
     */
    private DeviceHolder deviceHolder;
    private HRavkavCard hRavkavCard;

    /**
     * Stays null if the raw sound resource fails to load, or after releaseSuccessSound;
     * playSuccessSound then only logs.
     */
    private MediaPlayer successSound;

    /**
     * True while a card search is open. The first source that delivers a card clears it, so
     * results that arrive later from other readers or from the text field are ignored.
     */
    private boolean waitingForMagCard;
    /**
     * Null unless the RKFlexContractPrice argument was given. When set, it overrides the price in
     * the cash, coupon and card requests and in the price texts.
     */
    private Integer flexPrice;
    /**
     * Day.month pattern in UTC, used for start dates that are not today. For example, a start on 5
     * March displays as 05.03.
     */
    private SimpleDateFormat dateFormat;
    /**
     * First date that ContractStatusBuilder reports as valid. It is also passed to the date picker
     * together with the current start date.
     */
    private Date suggestedStartDate;
    /**
     * Current purchase attempt. Payment paths replace it with a new instance instead of clearing
     * its fields.
     */
    private BuyProcess buyProcess;
    /**
     * Cached kiosk from KioskViewModel or from the one-shot lookup in payWithCashStart. The cash
     * flow needs it for the cash-active flag and the budget.
     */
    private Kiosk kiosk;
    /**
     * Number of payments picked in the payments dialog, 1-based (the list index plus one).
     */
    int paymentCount;
    /**
     * Set from the WarCompensation argument. It changes the price shown, skips coupons, and sends
     * cash and card purchases through WarCompensationRepository.
     */
    private boolean warCompensation = false;

    /**
     * View binding created in onViewCreated. Observers check it with viewHolder before they touch
     * the header or the coupon views.
     */
    private ContractDetailsBinding binding = null;

    public CheckoutFragment() {
        super(R.layout.pos_charge_checkout);
    }

    /**
     * Updates smsTitle
     */
    private void updateSmsTitle() {
        if (contract == null) {
            // Can't update smsTitle without contract
            return;
        }

        // canPerform on the contract's two ids decides whether a phone number is mandatory.
        // BuyProcess.next runs the same check to block a purchase without a phone, so the title
        // warns the user ahead of time.
        int ettA = contract.getEtta_id();
        int ettB = contract.getEttb_id();
        boolean mandatory = getPurchaseRepository().canPerform(ettA, ettB);
        if (viewHolder != null) {
            if (mandatory) {
                viewHolder.phoneTitle.setText(R.string.rksdk_checkout_sms_mandatory_title);
            } else {
                viewHolder.phoneTitle.setText(R.string.rksdk_checkout_sms_title);
            }
        }
    }

    private void openMap() {
        if (contract == null) {
            SdkLog.warn(TAG, "mContract == null");
            return;
        }

        PredefinedContractI pc = contract.getPredefinedContract();
        if (pc == null) {
            SdkLog.warn(TAG, "predefinedContract == null");
            return;
        }

        // The areas screen is opened with the predefined contract id, not with contractId.
        ScreenNavigator navigator = new ScreenNavigator(getParentFragmentManager());
        navigator.showContractAreas(pc.getId());
    }

    /**
     * A phone already stored in the repository is shown directly. Otherwise it observes the phone
     * assigned to the card and uses receiptText as the number only when the result's printed flag
     * is true.
     */
    private void observePhoneNumber() {
        String phone = getSdkRepository().getPhoneToAssign();
        if (phone != null) {
            if (viewHolder != null) {
                viewHolder.setPhone(phone);
            }
        } else {
            getSdkRepository().getAssignedRavkavToPhone().observe(getViewLifecycleOwner(), (hopResult -> {
                if (hopResult.printed) {
                    String number = hopResult.receiptText;
                    if (number != null) {
                        // Marks the phone as given so that BuyProcess.next does not stop for a
                        // missing mandatory phone, even when no phone is stored in the repository.
                        buyProcess.phoneProvided = true;
                    }

                    if (viewHolder != null) {
                        viewHolder.setPhone(number);
                    }
                }
            }));
        }
    }

    /**
     * Fills the screen each time the contract LiveData emits: price, names, war compensation
     * amount, start date handling, SMS title and finally coupons. The start date logic runs again
     * on every emission.
     */
    private void subscribeContract() {
        CouponViewModel couponViewModel = new ViewModelProvider(this).get(CouponViewModel.class);
        // A CouponViewModel scoped to this fragment supplies the contract. Observing with the view
        // lifecycle stops updates after onDestroyView, and the guard below also drops values that
        // arrive while the view is null.
        couponViewModel.fetchContract(contractId).observe(getViewLifecycleOwner(), (contract) -> {
            if (viewHolder == null || binding == null) {
                // The view is already destroyed
                return;
            }

            if (contract == null) {
                SdkLog.warn(TAG, "subscribeContracts:contractId: " + contractId + " contract == null");
                return;
            }

            this.contract = contract;

            viewHolder.setPlanPrice(ContractAdapter.getPriceDisplay(contract, getContext(), flexPrice));

            // Only the amount still due after the compensation debt is shown. For example, a price
            // of 5000 cents (50.0) with a debt of 30.0 shows 20.0, and a debt of 50.0 or more
            // shows 0.
            if (warCompensation) {
                Double remainingDebt = getWarRepository().getCompensationAmount();
                if (remainingDebt != null) {
                    double creditPrice = this.contract.getPriceCents() / 100.0;
                    double priceDue = 0;
                    if (creditPrice > remainingDebt) {
                        priceDue = creditPrice - remainingDebt;
                    }
                    BigDecimal bigDecimal = new BigDecimal(priceDue);
                    String warAmount = CurrencyFormatter.formatCurrency(bigDecimal, "ILS");

                    binding.header.compensationTitle.setVisibility(View.VISIBLE);
                    binding.header.compensationPrice.setVisibility(View.VISIBLE);
                    binding.header.compensationPrice.setText(warAmount);
                }
            }

            viewHolder.planDescription.setText(ContractAdapter.getCleanPredefinedName(this.contract, getContext()));
            viewHolder.planTitle.setText(getPriceText());
            viewHolder.planExtra.setText(ContractAdapter.getComment(this.contract, getContext(), flexPrice));
            // Flexible contracts need a start date, so the extra line is hidden and the date row
            // is shown. The default date comes from the card's existing contracts through
            // ContractStatusBuilder.
            if (RKParser.isFlexable(this.contract.getEtta_id(), this.contract.getEttb_id())) {
                viewHolder.planExtra.setVisibility(View.GONE);
                // calculate next date of availability
                ContractStatusBuilder.ContractStatus status = new ContractStatusBuilder(hRavkavCard, contract.getPredefinedContract().getId(), contract.getEttb_id()).buildStatus();

                // With no valid date the purchase cannot go on. The alert callback pops this
                // screen from the parent back stack only when its which argument equals 8.
                if (!status.hasValidDate()) {
                    SdkLog.warn(TAG, "showContractDatePicker:suggested date not available");

                    new AlertDialogHelper(getActivity()).showCannotChooseDateAlert((dialog, which) -> {
                        if (which == 8) {
                            FragmentManager fragmentManager = getParentFragmentManager();
                            fragmentManager.popBackStack();
                        }
                    });
                    return;
                }

                // Seeds buyProcess.startDate with the suggested date, so needStartDate is
                // satisfied without the user ever opening the picker.
                this.suggestedStartDate = status.validDate;
                setStartDate(suggestedStartDate.getTime());
                updateStartDateText();

                viewHolder.showSelectDate();
                // Lists contracts already on the card that overlap, so the user can see what is
                // still valid before buying.
                if (status.hasContracts()) {
                    showExistingContracts(status.matchingContracts, status.otherContracts);
                }

            } else {
                viewHolder.hideSelectDate();
            }
            updateSmsTitle();

            if (RKParser.isMonthlyContract(contract.getEtta_id(), contract.getEttb_id())) {
                // Monthly contracts ask for the start date right away
                showDatePicker();
            }

            // Coupons are loaded only after the contract arrives, because fetchUsableCoupons needs
            // contract.getOperators().
            loadUsableCoupons();
        });
    }

    /**
     * Show available coupons message and coupons button
     */
    private void loadUsableCoupons() {
        if (warCompensation) {
            // Coupons are not offered for war compensation
            return;
        }

        if (contract == null) {
            SdkLog.warn(TAG, "loadUseableCoupons mContract == null");
            HOCrashManager.getInstance().logException(new NullPointerException("loadUseableCoupons:mContract == null"));
            return;
        }
        if (hRavkavCard == null) {
            SdkLog.warn(TAG, "loadUseableCoupons hRavkavCard == null");
            HOCrashManager.getInstance().logException(new NullPointerException("loadUseableCoupons:hRavkavCard == null"));
            return;
        }

        CouponViewModel couponViewModel = new ViewModelProvider(this).get(CouponViewModel.class);
        // The coupons are stored before the view check, so the purchase paths still see them if
        // the view was destroyed meanwhile.
        couponViewModel.fetchUsableCoupons(contract.getOperators()).observe(getViewLifecycleOwner(), (coupons) -> {
            this.coupons = coupons;
            if (viewHolder == null || binding == null) {
                return;
            }

            int couponsCount = 0;
            if (coupons != null) {
                couponsCount = coupons.size();
            }

            // The label shows the sum of all usable coupon values. For example, coupons worth 1000
            // and 500 display 1500 formatted as ILS, and the coupon button becomes visible.
            if (couponsCount > 0) {
                String formatCurrency = CurrencyFormatter.formatCurrency(getCouponsTotal(), "ILS");
                binding.contactDetailsAvailableCoupon.setVisibility(View.VISIBLE);
                binding.contactDetailsAvailableCoupon.setText(getString(R.string.rk_contract_details_pos_have_competible_coupon_format, formatCurrency));
                viewHolder.payWithCouponAction.setVisibility(View.VISIBLE);
            } else {
                viewHolder.payWithCouponAction.setVisibility(View.GONE);
                binding.contactDetailsAvailableCoupon.setVisibility(View.GONE);
                binding.contactDetailsAvailableCoupon.setText(null);
            }
        });
    }

    /**
     * Starts a cash purchase without a PIN screen. It builds a ContractPriceInfo from the current
     * BuyProcess and sends it to the war or the regular repository, with paymentObserver handling
     * the result.
     */
    private void buyWithCash() {
        SdkLog.info(TAG, "buyWithCash");

        if (viewHolder == null) {
            return;
        }

        if (contract == null) {
            SdkLog.warn(TAG, "buyWithCash mContract == null");
            HOCrashManager.getInstance().logException(new NullPointerException("payWithCashNoPinCode:mContract == null"));
            return;
        }

        ContractPriceInfo info = new ContractPriceInfo();
        // A positive institution code, set when a coupon is chosen, goes into zoneId and marks the
        // info active. A code of 0 leaves both fields at their defaults.
        if (buyProcess.institutionCode > 0) {
            info.zoneId = buyProcess.institutionCode;
            info.isActive = true;
        }

        info.contract = contract;
        // The timestamp is the chosen start date, or 0 when none was set.
        info.timestamp = buyProcess.startDate;
        if (flexPrice != null) {
            info.priceOverride = flexPrice;
        }

        viewHolder.showProgressDialog(getContext(), getString(R.string.rk_contract_purchase), getString(R.string.rk_contract_purchase_in_progress));

        // Both routes report to the same paymentObserver, so result codes are handled the same way
        // for war compensation and regular cash.
        if (warCompensation) {
            getWarRepository().compensationTopupWithCash(info).observe(getViewLifecycleOwner(), paymentObserver);
        } else {
            getPurchaseRepository().observeTransaction(info).observe(getViewLifecycleOwner(), paymentObserver);
        }
    }

    /**
     * Cash result handler. It dismisses the progress dialog first, then: code 0 opens the card
     * write step, 11 offers a contract refresh, 13 and 9 show the invalid code alert, 2 shows the
     * server message or a default, 3 shows the write service failure, and 8 shows the missing
     * budget alert. Any other code only closes the progress dialog.
     */
    private final Observer<PurchaseResult> paymentObserver = (result) -> {
        viewHolder.dismissProgressDialog();
        switch (result.code) {
            case 0:
                openPaymentResult();
                break;
            case 11:
                showStaleContractDialog();
                break;
            case 13:
            case 9:
                new EvmetecAlertDialogBuilder(getActivity())
                        .setPositiveClickListener((v) -> {
                        })
                        .setTitle(R.string.rk_contract_details_cash_invalide_code_title)
                        .setMessage(R.string.rk_contract_details_cash_invalide_code_message)
                        .show();
                break;
            case 2:
                String message = result.message;
                if (message == null) {
                    message = getString(R.string.rk_loading_failed_message);
                }
                new EvmetecAlertDialogBuilder(getActivity())
                        .setPositiveClickListener((v) -> {
                        })
                        .setTitle(R.string.rk_loading_failed)
                        .setMessage(message)
                        .show();
                break;
            case 3:
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.rk_fail_reason_open_write_service)
                        .setPositiveButton(R.string.rk_ok, (dialog, which) -> {
                            dialog.dismiss();
                        })
                        .show();
                break;
            case 8:
                String formattedBudget;
                // Without a kiosk the budget in the message is formatted as zero.
                if (kiosk == null) {
                    formattedBudget = CurrencyFormatter.formatCurrency(0L, "ILS");
                } else {
                    formattedBudget = CurrencyFormatter.formatCurrency(kiosk.getBudget(), "ILS");
                }
                String budgetMessage = getString(R.string.rk_contract_details_cash_alert_missing_budget_message_format, formattedBudget);
                new EvmetecAlertDialogBuilder(getActivity())
                        .setPositiveClickListener((v) -> {
                        })
                        .setTitle(R.string.rk_contract_details_cash_alert_missing_budget_title)
                        .setMessage(budgetMessage)
                        .show();
                break;
            default:
                break;
        }
    };

    /**
     * Played when card data is accepted, before the purchase request is built.
     */
    private void playSuccessSound() {
        if (successSound != null) {
            successSound.start();
        } else {
            SdkLog.warn(TAG, "mediaPlayerSuccessCard == null");
        }
    }

    /**
     * Reached from purchaseObserver when the result code is 98.
     */
    private void openCouponPage() {
        ScreenNavigator navigator = new ScreenNavigator(getParentFragmentManager());
        navigator.showPaymentScreen();
    }

    /**
     * Buys the contract using coupons alone. BuyProcess.next calls it only after canUseCouponsOnly
     * confirmed that the chosen coupon covers the contract.
     */
    private void purchaseWithCoupon() {
        if (contract == null) {
            SdkLog.warn(TAG, "purchaseContractWithCoupon mContract == null");
            HOCrashManager.getInstance().logException(new NullPointerException("purchaseContractWithCoupon:mContract == null"));
            return;
        }

        if (hRavkavCard == null) {
            SdkLog.warn(TAG, "purchaseContractWithCoupon hRavkavCard == null");
            HOCrashManager.getInstance().logException(new NullPointerException("purchaseContractWithCoupon:hRavkavCard == null"));
            return;
        }

        // The institution code is passed only when a coupon was chosen, otherwise null. The
        // payment count and start date come from the current BuyProcess, and flexPrice may be
        // null.
        ContractPayment payment = new ContractPayment(contract, buyProcess.maxPayments, buyProcess.startDate, buyProcess.useCoupon ? buyProcess.institutionCode : null, flexPrice);

        viewHolder.showProgressDialog(getContext(), getString(R.string.rk_contract_purchase), getString(R.string.rk_contract_purchase_in_progress));

        // Observed with the fragment itself as lifecycle owner rather than the view lifecycle.
        // Codes 0, 3, 11 and 12 have their own handling, and every other code, 2 included, shows
        // the result message or the default failure text.
        getPurchaseRepository().observeOrder(payment).observe(this, (result) -> {
            viewHolder.dismissProgressDialog();
            int operationResult = result.code;
            switch (operationResult) {
                case 0:
                    openPaymentResult();
                    break;
                case 3:
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.rk_fail_reason_open_write_service)
                            .setPositiveButton(R.string.rk_ok, (dialog, which) -> {
                                dialog.dismiss();
                            })
                            .show();
                    break;
                case 11:
                    showStaleContractDialog();
                    break;
                case 12:
                    new AlertDialogHelper(getActivity()).showMaxCCUsageAlert();
                    break;
                case 2:
                default:
                    String message = result.message;
                    if (message == null) {
                        message = getString(R.string.rk_loading_failed_message);
                    }
                    new EvmetecAlertDialogBuilder(getActivity())
                            .setPositiveClickListener((v) -> {
                            })
                            .setTitle(R.string.rk_loading_failed)
                            .setMessage(message)
                            .show();
                    break;
            }
        });
    }

    /**
     * Frees the player and drops the reference, so a later playSuccessSound logs instead of using
     * a released player.
     */
    private void releaseSuccessSound() {
        if (successSound != null) {
            successSound.release();
        }
        successSound = null;
    }

    /**
     * Shows a progress dialog and watches the cache info of contracts.json. When an entry whose
     * startTime is later than the moment of the request appears, the refresh is taken as done: the
     * dialog closes and this screen is popped so the user picks again from fresh data.
     */
    private void downloadContracts() {
        String title = getString(R.string.rk_progress_download_contracts_title);
        String message = getString(R.string.rk_progress_download_contracts_message);
        viewHolder.showProgressDialog(getContext(), title, message);

        // Captured before observing, so any cache entry written earlier fails the startTime
        // comparison below.
        long timeStamp = System.currentTimeMillis();
        getSdkRepository().getCacheInfo("contracts.json").observe(this, (hfi) -> {
            if (hfi != null && hfi.startTime > timeStamp) {
                viewHolder.dismissProgressDialog();
                getParentFragmentManager().popBackStack();
            }
            // The refresh is requested inside the observer, so it runs again with every cache-info
            // value this observer receives.
            getSdkRepository().refreshRavKavContracts();
        });
    }

    /**
     * Builds the reader wrapper for the terminal through DeviceHolderBase.setupWrappers, called in
     * onCreate. Each override creates one wrapper, wires its card callback to onEmvRead or
     * onCardRead, and registers it with the fragment lifecycle.
     */
    class DeviceHolder extends DeviceHolderBase {

        /**
         * Clears waitingForMagCard first so that callbacks already in flight are ignored. It then
         * stops search and detection on whichever of the three checked wrappers exist; the other
         * wrappers are not touched here.
         */
        private void stopSearch() {
            SdkLog.debug("RKDeviceHolder", "stopSearchForPaymentCard");
            waitingForMagCard = false;
            if (topwisePosWrapper != null) {
                topwisePosWrapper.stopSearch();
                topwisePosWrapper.stopDetection();
            }

            if (paxPosWrapper != null) {
                paxPosWrapper.stopMagneticCardSearch();
                paxPosWrapper.stopSmartCardDetection();
            }

            if (urovoPosWrapper != null) {
                urovoPosWrapper.disconnect();
            }
        }

        @Override
        protected void setupTopwisePos() {
            topwisePosWrapper = new BluePOSWrapperFactory().build(getContext());
            topwisePosWrapper.setEmvListener((c, i) -> onEmvRead(c, i));
            getLifecycle().addObserver(topwisePosWrapper);
            // Once the hardware version is known, the repository decides asynchronously whether to
            // switch smart card mode to 4. A null answer leaves the mode unchanged.
            topwisePosWrapper.setHardwareVersionListener((IntCallback) major -> {
                SdkLog.verbose("RKDeviceHolder", "setOnHardWareVersionCallback:major:" + major);

                getPurchaseRepository().setSettingAsync(major, (isSupported) -> {
                    if (isSupported == null) {
                        return;
                    }

                    if (isSupported) {
                        topwisePosWrapper.setSmartCardMode(4);
                    }
                });
            });
        }

        @Override
        protected void setupZaldalio() {
            zaldalioWrapper = new ZaldalioWrapper(getContext(), 4);
            getLifecycle().addObserver(zaldalioWrapper);
            zaldalioWrapper.setLoadingListener((status) ->
                    SdkLog.verbose("RKDeviceHolder", "setupZaldalioWrapper:setReadStatusCallback:" + status)
            );

            zaldalioWrapper.setEmvListener(this::onCardRead);
        }

        @Override
        protected void setupPax() {
            paxPosWrapper = new PaxPOSWrapperBuilder().build(getContext());
            getLifecycle().addObserver(paxPosWrapper);
            paxPosWrapper.setEmvCallback((c, i) -> onEmvRead(c, i));
            // Smart card detection starts at setup, before any payment search has begun.
            paxPosWrapper.startSmartCardDetection(4);
        }

        @Override
        protected void setupSunmi() {
            sunmiPosWrapper = new SunmiPOSWrapperBuilder().build(getContext());
            getLifecycle().addObserver(sunmiPosWrapper);
        }

        @Override
        protected void setupUsbNfc() {
            usbNfcWrapper = new HOUSBNFCWrapper(getContext(), 4);
            getLifecycle().addObserver(usbNfcWrapper);
            usbNfcWrapper.setStatusCallback((status) ->
                    SdkLog.verbose("RKDeviceHolder", "setupUSBMFCWrapper:setReadStatusCallback:" + status));

            usbNfcWrapper.setApduListener(this::onCardRead);

        }

        @Override
        protected void setupUrovo() {
            urovoPosWrapper = new UrovoPOSWrapperBuilder().build(getContext());
            getLifecycle().addObserver(urovoPosWrapper);
            urovoPosWrapper.setDataListener((c, i) -> onEmvRead(c, i));
            urovoPosWrapper.setReaderTimeout(4);
        }

        @Override
        protected void setupNativeNfc() {
            // The native NFC wrapper needs the host activity and the card write address from the
            // repository.
            nfcWrapper = new HONativeNFCWrapper(getActivity(), 4, getSdkRepository().getCardWriteAddress());
            nfcWrapper.setEmvListener(this::onCardRead);
            getLifecycle().addObserver(nfcWrapper);
        }

        /**
         * Shared entry point for reader results. It continues only when a() is non-null and a
         * search is open. The track joins e() and f() with a space, or is empty when either is
         * null. stopSearch runs before buyWithMagCard so no other reader can start a second
         * purchase.
         */
        private void onEmvRead(com.pro100svitlo.creditCardNfcReader.model.c card, Integer i) {
            SdkLog.debug("RKDeviceHolder", "emvRead" + ":waitingForPaymentCard:" + waitingForMagCard);
            if (card != null && card.a() != null && waitingForMagCard) {
                String cardNumber = card.b();
                String expiryYear = card.d();
                String expiryMonth = card.c();
                String track = card.e() != null && card.f() != null ? card.e() + " " + card.f() : "";
                stopSearch();
                buyWithMagCard(cardNumber, track, expiryYear, expiryMonth);
            }
        }

        /**
         * Adapter for wrappers whose callback passes only the card; the second argument becomes
         * null.
         */
        private void onCardRead(com.pro100svitlo.creditCardNfcReader.model.c card) {
            onEmvRead(card, null);
        }

        /**
         * Starts a search on every wrapper that exists. All of them report through the same
         * callback, so whichever reports first wins through waitingForMagCard.
         */
        private void searchPaymentCard(CardDataCallback callback) {
            SdkLog.debug("RKDeviceHolder", "searchPaymentCard");
            if (topwisePosWrapper != null) {
                topwisePosWrapper.searchMagCard(callback);
            }

            if (sunmiPosWrapper != null) {
                // This wrapper reports magnetic swipes to the callback and EMV reads to
                // onCardRead, and both end up in buyWithMagCard.
                sunmiPosWrapper.searchBothMagneticAndEmv(callback, this::onCardRead);
            }

            if (paxPosWrapper != null) {
                paxPosWrapper.startMagneticCardSearch(callback);
            }

            if (urovoPosWrapper != null) {
                urovoPosWrapper.startTransaction(callback);
            }
        }
    }

    /**
     * Watch and parse magnetic card tracks on every text change on the edit field.
     */
    private final TextWatcher cardTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // A keyboard-style reader types its tracks into the hidden raw input field. Parsing starts
        // once the text contains '?' or '/' and a search is open; clearing the flag first stops
        // the s.clear() below from re-entering this branch.
        @Override
        public void afterTextChanged(Editable s) {
            if (waitingForMagCard && (s.toString().contains("?") || s.toString().contains("/"))) {
                waitingForMagCard = false;
                SdkLog.debug(TAG, "afterTextChanged");
                MagneticCardParserForUSBKey parse = new MagneticCardParserForUSBKey(s.toString());

                // The field is cleared before parsing, so the next swipe starts from empty text
                // whether or not parsing succeeds.
                s.clear();
                try {
                    MagneticCardParserForUSBKey.CardData parseResult = parse.parse();
                    buyWithMagCard(parseResult.cardNumber, parseResult.track, parseResult.expiryYear, parseResult.expiryMonth);
                } catch (MagneticCardParserForUSBKey.MagneticCardParserException e) {
                    // On a parse failure the search is reopened so another swipe is accepted, and
                    // the error animation prompts the user.
                    waitingForMagCard = true;
                    viewHolder.startErrorAnimation();
                    SdkLog.warn(TAG, "waitingForMagCard", e);
                }
            }
        }
    };

    /**
     * Returns the coupon repository, which this screen also uses for the credit card purchase and
     * the 3ds continuation.
     */
    private CouponRepository getCardRepository() {
        return getSdkRepository().getCouponRepository();
    }

    /**
     * Copies the typed phone into the repository so the mandatory phone check in BuyProcess.next
     * can pass. Invalid input is ignored without any message.
     */
    private void submitPhoneNumber() {
        if (viewHolder == null) {
            return;
        }

        if (viewHolder.phoneEdit == null || viewHolder.phoneEdit.getText() == null) {
            return;
        }

        String phone = viewHolder.phoneEdit.getText().toString();
        // matches() requires the whole input to match, so only 9 or 10 digits pass. For example,
        // 123456789 is stored, while 12345678 or digits with a dash are ignored.
        Matcher matcher = Pattern.compile("^[0-9]{9,10}").matcher(phone);
        if (matcher.matches()) {
            getSdkRepository().setPhoneToAssign(phone);
        }
    }

    /**
     * Offered when a purchase reports code 11. Choosing update runs downloadContracts, which pops
     * this screen once the refreshed contracts arrive.
     */
    private void showStaleContractDialog() {
        if (getActivity() != null) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.rk_alert_text_stale_contract)
                    .setPositiveButton(R.string.rk_alert_text_stale_contract_action_update, (dialog, which) -> {
                        downloadContracts();
                    })
                    .setNegativeButton(R.string.rk_cancel, (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .show();
        }
    }

    /**
     * Opens the start date picker child dialog. It needs the contract, the card, a start date
     * already set and a suggested date.
     */
    private void showDatePicker() {
        if (contract == null) {
            SdkLog.warn(TAG, "showContractDatePicker:mContract == null");
            return;
        }

        if (hRavkavCard == null) {
            SdkLog.warn(TAG, "hRavkavCard:mContract == null");
            return;
        }

        // The start date and suggested date are set only by subscribeContract for flexible
        // contracts. Without them the cannot-choose-date alert is shown instead of the picker.
        if (buyProcess == null || buyProcess.startDate <= 0 || suggestedStartDate == null) {
            // Not initiated
            SdkLog.warn(TAG, "showContractDatePicker:suggested date not available");
            new AlertDialogHelper(getActivity()).showCannotChooseDate();
            return;
        }

        Date cs = new Date(buyProcess.startDate);
        // A picker still showing under the same tag is dismissed first, so only one picker is open
        // at a time.
        ContractStartDatePickerFragment fragment = (ContractStartDatePickerFragment) getChildFragmentManager().findFragmentByTag("dialogStartDatePicker");
        if (fragment != null) {
            fragment.dismiss();
        }
        // The picker gets the suggested date together with the current start date; the choice
        // returns through onStartDateSelected.
        fragment = ContractStartDatePickerFragment.newInstance(suggestedStartDate, cs);
        fragment.show(getChildFragmentManager(), "dialogStartDatePicker");
    }

    /**
     * Shows the contract extra info
     */
    private void openContractDetails() {
        ScreenNavigator navigator = new ScreenNavigator(getParentFragmentManager());
        navigator.showContractExtraInfo(contractId);
    }

    /**
     * Stops reader search first so a swiped card cannot start a purchase while the form is open. A
     * completed form buys with track "unknown" and manualEntry true; a null result does nothing.
     */
    private void openManualCardForm() {
        deviceHolder.stopSearch();
        ManualCreditCardDialogFragment fragment = new ManualCreditCardDialogFragment();
        fragment.setListener((arc) -> {
            if (arc != null) {
                buyWithMagCard(arc.cardNumber, "unknown", arc.expYear, arc.expMonth, null, arc.personalId, arc.cvv, true);
            }
        });
        fragment.show(getParentFragmentManager(), "ManualCreditCardForm");
    }

    /**
     * Routes each button id to its flow. Ids not listed here are ignored.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.extra_info_action) {
            openContractDetails();
        } else if (view.getId() == R.id.pay_with_coupon_action) {
            // The coupon button uses the current BuyProcess without replacing it, so a start date
            // chosen earlier is kept.
            buyProcess.askCoupons();
        } else if (view.getId() == R.id.credit_card_action) {
            startCardPayment();
        } else if (view.getId() == R.id.cash_action) {
            payWithCashStart();
        } else if (view.getId() == R.id.action_map) {
            openMap();
        } else if (view.getId() == R.id.action_manual_credit_card) {
            openManualCardForm();
        } else if (view.getId() == R.id.contract_details_select_date_action) {
            showDatePicker();
        }
    }

    /**
     * Entry point for card payment. The start date is the only state carried over from a cash
     * attempt.
     */
    private void startCardPayment() {
        if (buyProcess == null) {
            buyProcess = new BuyProcess();
        }

        // start over when a cash process was requested or is pending
        if (buyProcess.cashRequested || buyProcess.cashPending) {
            // The replacement keeps only the start date. Coupon choice, payment count and cash
            // flags go back to their defaults.
            buyProcess = new BuyProcess(buyProcess.startDate);
        }

        // next runs the precondition chain and ends in card search or in the payments dialog.
        buyProcess.next();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler(Looper.getMainLooper());

        if (getArguments() == null) {
            SdkLog.error(TAG, "onCreate:getArguments() == null");
        } else {
            contractId = getArguments().getInt("RKContractId");
            // A value of -1 means the argument was absent, which leaves flexPrice null.
            int flexPriceNow = getArguments().getInt("RKFlexContractPrice", -1);
            flexPrice = flexPriceNow != -1 ? flexPriceNow : null;

            warCompensation = getArguments().getBoolean("WarCompensation", false);
        }

        // The card is read once here; later updates in the repository are not picked up by this
        // screen.
        hRavkavCard = getSdkRepository().getHRavkavCard();

        // Wrappers are created in onCreate, before the view exists, and are registered as
        // lifecycle observers of the fragment rather than of its view.
        deviceHolder = new DeviceHolder();
        deviceHolder.setupWrappers();

        dateFormat = new SimpleDateFormat("dd.MM", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        buyProcess = new BuyProcess();

        try {
            // A load failure is logged and reported, and the screen then works without the success
            // sound.
            successSound = RawAudioPlayer.createPlayer(getResources(), R.raw.rksdk_success_read_payment);
        } catch (IOException e) {
            SdkLog.debug(TAG, e);
            HOCrashManager.getInstance().logException(e);
        }
    }

    /**
     * Releases the success sound and drops the handler. The 3ds timeout was already cancelled in
     * onDestroyView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        contract = null;
        deviceHolder = null;
        releaseSuccessSound();
        handler = null;
    }

    /**
     * Closes the progress dialog and destroys the 3ds WebView before dropping viewHolder. The
     * timeout is removed so it cannot run after the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (viewHolder != null) {
            viewHolder.dismissProgressDialog();

            if (viewHolder.webView != null) {
                viewHolder.webView.destroy();
            }
        }
        viewHolder = null;
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
    }

    /**
     * Hides the card entry area and makes the progress dialog cancelable while the screen is not
     * in front.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (viewHolder != null) {
            viewHolder.magCardContainer.setVisibility(View.GONE);
            viewHolder.setProgressCancelable(true);
        }

    }

    /**
     * Binds the view, attaches the card text watcher, then starts the contract, kiosk and phone
     * observers, which fill the screen asynchronously.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding = ContractDetailsBinding.bind(view);
        viewHolder = new ContractDetailsHolder(view, this);
        // The coupon label and button stay hidden until loadUsableCoupons finds at least one
        // coupon.
        binding.contactDetailsAvailableCoupon.setVisibility(View.GONE);
        binding.payWithCouponAction.setVisibility(View.GONE);

        viewHolder.creditCardRawInput.addTextChangedListener(cardTextWatcher);

        if (getActivity() != null) {
            getActivity().setTitle(R.string.rk_contract_info);
        }

        subscribeContract();
        subscribeKiosk();
        observePhoneNumber();
    }

    /**
     * Returns the repository's settings repo, which serves the phone rule, kiosk, connection and
     * transaction calls.
     */
    SdkRepository getPurchaseRepository() {
        return getSdkRepository().getSettingsRepo();
    }

    /**
     * All repositories are reached through the SdkManager singleton's data repository.
     */
    DataRepository getSdkRepository() {
        return SdkManager.getInstance().getDataRepository();
    }

    /**
     * Shows contract detail and allow to purchase
     */
    public static CheckoutFragment newInstance(int contractId) {
        Bundle bundle = new Bundle();
        bundle.putInt("RKContractId", contractId);

        CheckoutFragment frag = new CheckoutFragment();
        frag.setArguments(bundle);

        return frag;
    }

    /**
     * Shows contract detail and allow to purchase
     */
    public static CheckoutFragment newInstance(int contractId, int flexPrice) {
        Bundle bundle = new Bundle();
        bundle.putInt("RKContractId", contractId);
        // The flex price is stored as given; a value of -1 is later read as no flex price.
        bundle.putInt("RKFlexContractPrice", flexPrice);

        CheckoutFragment frag = new CheckoutFragment();
        frag.setArguments(bundle);

        return frag;
    }

    /**
     * Same as newInstance but for war compensation
     */
    public static CheckoutFragment newInstance2(int contractId) {
        Bundle bundle = new Bundle();
        bundle.putInt("RKContractId", contractId);
        bundle.putBoolean("WarCompensation", true);

        CheckoutFragment frag = new CheckoutFragment();
        frag.setArguments(bundle);

        return frag;
    }

    /**
     * Called by CouponSelectionDialog with the chosen institution code.
     */
    @Override
    public void onCouponSelected(int institutionCode) {
        // A fresh BuyProcess starts when none exists or a cash payment is pending, and it has no
        // start date. Otherwise the current process keeps its date and payment count.
        if (buyProcess == null || buyProcess.cashPending) {
            this.buyProcess = new BuyProcess();
        }

        this.buyProcess.payWithCouponInstitute(institutionCode);
    }

    @Override
    public void onStartDateSelected(long selectDateTime) {
        // The chosen date is checked against the contracts already on the card for the same
        // predefined contract and ettb id.
        boolean status = new ContractStatusBuilder(hRavkavCard, contract.getPredefinedContract().getId(), contract.getEttb_id())
                .isDateAvailable(selectDateTime);

        if (status) {
            if (buyProcess == null) {
                buyProcess = new BuyProcess();
            }
            setStartDate(selectDateTime);
            // The comment text is rebuilt from the selected time. It overwrites the start date
            // label that setStartDate has just written into planExtra.
            viewHolder.planExtra.setText(ContractAdapter.getComment(contract, getContext(), selectDateTime));
        } else {
            // Invalid contract start date selected
            new AlertDialogHelper(getActivity()).showInvalidDateAlert((dialog, which) -> {
                if (which == 8) {
                    showDatePicker();
                }
            });
        }
    }

    /**
     * Sums couponValue over all loaded coupons, or returns 0 when none are loaded. For example,
     * values 1000, 2000 and 500 give 3500.
     */
    private long getCouponsTotal() {
        if (coupons == null) {
            return 0L;
        }
        long couponsTotal = 0;
        for (CouponV1 surprise : coupons) {
            couponsTotal += surprise.couponValue;
        }

        return couponsTotal;
    }

    /**
     * Builds the labels "1" up to maxPayments for the payments dialog. For example, 3 gives "1",
     * "2", "3", and 0 gives an empty list.
     */
    private CharSequence[] buildPaymentOptions(int maxPayments) {
        List<String> options = new ArrayList<>();
        for (int option = 1; option <= maxPayments; option++) {
            options.add("" + option);
        }

        return options.toArray(new CharSequence[options.size()]);
    }

    /**
     * Each of the three 3ds outcomes cancels the timeout and hides the WebView. Only success
     * continues the purchase.
     */
    private void onVerificationError(String url) {
        SdkLog.debug(TAG, "followUrlError:" + url);
        handler.removeCallbacks(timeoutRunnable);
        hideWebView();

        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.rk_fail_create_credit_magnetic_any_title)
                .setMessage(R.string.rk_fail_create_credit_magnetic_any_message)
                .setPositiveButton(R.string.rk_ok, (dialog, which) -> {
                    dialog.dismiss();
                })
                .show();
    }

    private void onVerificationCancel(String url) {
        SdkLog.debug(TAG, "followUrlCancel:" + url);
        handler.removeCallbacks(timeoutRunnable);
        hideWebView();
    }

    /**
     * After a successful verification the repository continues the pending card purchase. The
     * outcome goes to the same purchaseObserver as the first request, so another redirect is
     * possible.
     */
    private void onVerificationSuccess(String url) {
        SdkLog.debug(TAG, "followUrlSuccess:" + url);
        handler.removeCallbacks(timeoutRunnable);
        hideWebView();

        viewHolder.showProgressDialog(getContext(), getString(R.string.rk_contract_purchase), getString(R.string.rk_contract_purchase_in_progress));
        getCardRepository().continueBuyRavkavWithCreditCardAnd3ds().observe(getViewLifecycleOwner(), purchaseObserver);
    }

    /**
     * Card result handler. It closes the progress dialog, then: 0 opens the write step, 7 shows
     * the magnetic card failure, 12 the card usage limit, 11 the stale contract dialog, 3 the
     * write service failure, 1 and 71 the card error, and 2 the loading failure. Code 99 opens the
     * 3ds page at redirectUrl and 98 opens the payment screen. Other codes only close the progress
     * dialog.
     */
    private final Observer<PurchaseResult> purchaseObserver = (result) -> {
        viewHolder.dismissProgressDialog();
        switch (result.code) {
            case 0:
                openPaymentResult();
                break;
            case 7:
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.rk_fail_create_credit_magnetic_any_title)
                        .setMessage(R.string.rk_fail_create_credit_magnetic_any_message)
                        .setPositiveButton(R.string.rk_ok, (dialog, which) -> {
                            dialog.dismiss();
                        })
                        .show();
                break;
            case 12:
                new AlertDialogHelper(getActivity()).showMaxCCUsageAlert();
                break;
            case 11:
                showStaleContractDialog();
                break;
            case 3:
                new AlertDialogHelper(getActivity()).showWriteServiceFailure();
                break;
            // Card refusals show the server message as the alert title and offer manual entry or
            // another search.
            case 1:
            case 71:
                String cardError = result.message;
                showCardError(cardError);
                break;
            case 2:
                String errorMessage = result.message;
                new AlertDialogHelper(getActivity()).showLoadingFailed(errorMessage);
                break;
            case 99:
                String redirectUrl = result.redirectUrl;
                show3dsWebView(redirectUrl);
                break;
            case 98:
                openCouponPage();
                break;
        }
    };


    /**
     * With a message, the alert says the card was refused. With null, it says the service is
     * unavailable. Both offer the manual form or a new card search.
     */
    private void showCardError(String cardError) {
        if (cardError != null) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(cardError)
                    .setMessage(R.string.rksdk__checkout__card_refuse_message)
                    .setPositiveButton(R.string.pos_fail_create_token_alert_positive_button, (dialog, which) -> {
                        openManualCardForm();
                        dialog.dismiss();
                    })
                    .setNegativeButton(R.string.rk_retry, (dialog, which) -> {
                        searchForPaymentCard();
                        dialog.dismiss();
                    })
                    .show();
        } else {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.rksdk__checkout__card_service_not_available_title)
                    .setMessage(R.string.rksdk__checkout__card_service_not_available_try_again_message)
                    .setPositiveButton(R.string.pos_fail_create_token_alert_positive_button, (dialog, which) -> {
                        openManualCardForm();
                        dialog.dismiss();
                    })
                    .setNegativeButton(R.string.rk_retry, (dialog, which) -> {
                        searchForPaymentCard();
                        dialog.dismiss();
                    })
                    .show();
        }
    }

    /**
     * Watches navigation inside the 3ds WebView for the three verification redirect markers.
     */
    private final WebViewClient webViewClient = new WebViewClient() {


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            SdkLog.verbose(TAG, "shouldOverrideUrlLoading:" + request.getUrl());

            // Events after the view is gone, or from a WebView other than the current one, are
            // ignored.
            if (viewHolder == null) {
                SdkLog.warn(TAG, "shouldOverrideUrlLoading:vHolder == null");
                return false;
            }

            if (view != viewHolder.webView) {
                SdkLog.warn(TAG, "that not our webview aborting");
                return false;
            }

            // The markers are found as substrings anywhere in the URL, query included. Returning
            // false lets the WebView go on loading each URL, the outcome redirects included.
            String url = request.getUrl().toString();
            if (url.matches(".*success_transaction_verification_redirect.*")) {
                onVerificationSuccess(url);
            } else if (url.matches(".*error_transaction_verification_redirect.*")) {
                onVerificationError(url);
            } else if (url.matches(".*cancel_transaction_verification_redirect.*")) {
                onVerificationCancel(url);
            }

            return false;
        }
    };

    /**
     * Creates a new full-size WebView for each 3ds attempt, with JavaScript and zoom enabled,
     * inside an emptied container.
     */
    private void show3dsWebView(String redirectUrl) {
        viewHolder.webviewContainer.removeAllViews();
        viewHolder.webviewContainer.setVisibility(View.VISIBLE);

        getActivity().setTitle(R.string.rksdk_verifing_3ds_title);

        viewHolder.webView = new WebView(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        viewHolder.webView.setLayoutParams(layoutParams);

        viewHolder.webviewContainer.addView(viewHolder.webView);

        viewHolder.webView.getSettings().setJavaScriptEnabled(true);
        viewHolder.webView.getSettings().setBuiltInZoomControls(true);
        viewHolder.webView.loadUrl("about:blank");
        viewHolder.webView.loadUrl(redirectUrl);
        viewHolder.webView.setWebViewClient(webViewClient);
        // The timeout is 6 × 12 × 1000 = 72000 ms, so the page is closed after 72 seconds unless
        // an outcome redirect cancels it first.
        handler.postDelayed(timeoutRunnable, 6 * 12 * 1000L);
    }

    /**
     * Restores the screen title that show3dsWebView replaced.
     */
    private void hideWebView() {
        viewHolder.webviewContainer.setVisibility(View.GONE);
        getActivity().setTitle(R.string.rk_contract_info);
    }

    /**
     * Blanks and destroys the WebView, hides its container and shows the timeout alert. Any later
     * redirect from that instance can no longer complete the purchase.
     */
    private final Runnable timeoutRunnable = () -> {
        viewHolder.webView.loadUrl("about:blank");
        hideWebView();
        viewHolder.webView.destroy();

        new AlertDialogHelper(getActivity()).showThreeDsTimeoutAlert();
    };

    /**
     * Form used by reader results, which provide no holder name, holder id or CVV.
     */
    private void buyWithMagCard(String cardNumber, String track, String expiryYear, String expiryMonth) {
        buyWithMagCard(cardNumber, track, expiryYear, expiryMonth, null, null, null, false);
    }

    /**
     * Builds a BuyWithCreditCardRequest from card data and the current BuyProcess and sends it to
     * the war or the regular repository; the result goes to purchaseObserver.
     */
    private void buyWithMagCard(String cardNumber, String track, String expiryYear, String expiryMonth, String cardholderName, String cardHolderId, String cvv, boolean manualEntry) {
        if (viewHolder == null) {
            SdkLog.warn(TAG, "buyWithMagCard:vHolder == null");
            return;
        }

        // The search ends and the card area hides before the contract and card checks, so a failed
        // check still ends the search.
        waitingForMagCard = false;
        viewHolder.magCardContainer.setVisibility(View.GONE);

        playSuccessSound();

        // only the last digits of the card number are logged
        String maskedNumber = cardNumber != null && cardNumber.length() > 4 ? "****" + cardNumber.substring(cardNumber.length() - 4) : "****";
        // For example, a 16-digit number logs as **** followed by its last four digits, and a
        // number of four digits or fewer logs as ****.
        SdkLog.verbose(TAG, "searchMagCard:cardResult.cardNumber" + maskedNumber);

        if (contract == null) {
            SdkLog.warn(TAG, "buyWithMagCard mContract == null");
            HOCrashManager.getInstance().logException(new NullPointerException("buyWithMagCard:mContract == null"));
            return;
        }

        if (hRavkavCard == null) {
            SdkLog.warn(TAG, "buyWithMagCard hRavkavCard == null");
            HOCrashManager.getInstance().logException(new NullPointerException("buyWithMagCard:hRavkavCard == null"));
            return;
        }

        BuyWithCreditCardRequest req = new BuyWithCreditCardRequest(contract);
        req.cardNo = cardNumber;
        req.track = track;
        req.setExpiry(expiryYear, expiryMonth);
        req.user = cardholderName;
        req.manual = manualEntry;
        req.cvv = cvv;
        req.cardHolderId = cardHolderId;
        // maxPayments is whatever the payments dialog or a single-payment contract set, and it can
        // be 0 if no count was chosen.
        req.numberOfPayments = buyProcess.maxPayments;
        // Coupon fields are filled only when a coupon was chosen in this BuyProcess.
        if (buyProcess.useCoupon) {
            req.couponInstituteCode = buyProcess.institutionCode;
            req.hasCoupon = true;
        }
        req.startMillis = buyProcess.startDate;
        if (flexPrice != null) {
            // Without a flex price the request keeps whatever price the request object starts
            // with.
            req.price = flexPrice;
        }

        viewHolder.showProgressDialog(getContext(), getString(R.string.rk_contract_purchase), getString(R.string.rk_contract_purchase_in_progress));
        if (warCompensation) {
            getWarRepository().compensationTopupWithCreditCard(req).observe(getViewLifecycleOwner(), purchaseObserver);
        } else {
            getCardRepository().buyRavkavWithCreditCard(req).observe(getViewLifecycleOwner(), purchaseObserver);
        }
    }

    private WarCompensationRepository getWarRepository() {
        return getSdkRepository().getWarCompensationRepository();
    }

    /**
     * Shows the contract purchase confirmation page
     */
    private void openPaymentResult() {
        ScreenNavigator navigator = new ScreenNavigator(getParentFragmentManager());
        navigator.showCardWriteStep();
    }

    /**
     * Returns the contract price text
     */
    private String getPriceText() {
        if (contract == null) {
            return null;
        }
        return new ContractNameFormatter(getContext()).getCreditContractName(contract, flexPrice);
    }

    /**
     * Stores the start time in the current BuyProcess, refreshes the date label, and logs the
     * formatted start and end when ContractAdapter returns at least two strings.
     */
    void setStartDate(long value) {
        buyProcess.startDate = value;
        updateStartDateText();

        String[] startEnd = ContractAdapter.getFormattedDates(contract, buyProcess.startDate);
        if (startEnd != null && startEnd.length > 1) {
            SdkLog.verbose(TAG, "contract start date print format " + startEnd[0]);
            SdkLog.verbose(TAG, "contract end date print format " + startEnd[1]);
        }
    }

    private void updateStartDateText() {
        TimeZone tz = TimeZone.getTimeZone("UTC"); // dates are compared in UTC
        // The local offset, daylight saving included, is added to the epoch time, and the result
        // is then read in UTC. The calendar's UTC fields therefore show local wall-clock time,
        // which can be compared with the UTC start date.
        Calendar currentDate = Calendar.getInstance();
        currentDate.add(Calendar.MILLISECOND, currentDate.getTimeZone().getOffset(currentDate.getTimeInMillis())); // add TZ and DayLight savings
        currentDate.setTimeZone(tz); // we using setTimeZone on purpose to make sure it's UTC
        Calendar contractDate = Calendar.getInstance();
        contractDate.setTimeZone(tz);
        contractDate.setTimeInMillis(buyProcess.startDate);

        viewHolder.selectDateText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.rk_black, null));
        // Only DAY_OF_YEAR is compared. A start date on the same local day shows the today text.
        if (currentDate.get(Calendar.DAY_OF_YEAR) == contractDate.get(Calendar.DAY_OF_YEAR)) {
            viewHolder.selectDateText.setText(R.string.contract_start_date_today);
            viewHolder.planExtra.setText(R.string.contract_start_date_today);
            // Past the repository's same-day cutoff hour the today label turns red. For example,
            // with a cutoff of 20, a local time of 21:15 is shown in red.
            if (currentDate.get(Calendar.HOUR_OF_DAY) >= getSdkRepository().getSameDayCutoffHour()) {
                viewHolder.selectDateText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.rk_red, null));
            }
        } else {
            // Other days show through the day.month format, for example a start on 5 March as
            // 05.03.
            String format = getString(R.string.contract_start_date_format, dateFormat.format(buyProcess.startDate));
            viewHolder.selectDateText.setText(format);
            viewHolder.planExtra.setText(format);
        }
    }

    /**
     * Starts the cash flow. Without a cached kiosk it first fetches one and calls itself again;
     * with an inactive kiosk it shows the no-kiosk alert.
     */
    void payWithCashStart() {
        if (getActivity() == null) {
            return;
        }

        if (kiosk == null) {
            // wait for kiosk to load

            LiveData<Kiosk> liveKiosk = getPurchaseRepository().observeKiosk();

            liveKiosk.observe(this, new Observer<Kiosk>() {
                @Override
                public void onChanged(Kiosk kiosk) {
                    // The observer removes itself on the first value, so the lookup runs once.
                    // Only a non-null kiosk with cash active is stored before the retry.
                    liveKiosk.removeObservers(CheckoutFragment.this);
                    if (kiosk != null && kiosk.isCashActive()) {
                        CheckoutFragment.this.kiosk = kiosk;
                        payWithCashStart();
                    } else {
                        new EvmetecAlertDialogBuilder(getActivity())
                                .setPositiveClickListener((v) -> {
                                })
                                .setTitle(R.string.rk_contract_details_cash_alert_no_kiosk_title)
                                .setMessage(R.string.rk_contract_details_cash_alert_no_kiosk_message)
                                .show();
                    }
                }
            });
            return;
        }

        if (!kiosk.isCashActive()) {
            new EvmetecAlertDialogBuilder(getActivity())
                    .setPositiveClickListener((v) -> {
                    })
                    .setTitle(R.string.rk_contract_details_cash_alert_no_kiosk_title)
                    .setMessage(R.string.rk_contract_details_cash_alert_no_kiosk_message)
                    .show();
            return;
        }

        // The start date is the only state carried over when a pending cash process is replaced.
        if (buyProcess == null) {
            buyProcess = new BuyProcess();
        }

        // start over when a cash process is already pending
        if (buyProcess.cashPending) {
            buyProcess = new BuyProcess(buyProcess.startDate);
        }

        // cashRequested makes next skip the payments dialog and finish in continueToPayWithCash.
        buyProcess.cashRequested = true;
        buyProcess.next();
    }

    /**
     * Final cash step. It checks the kiosk budget against the price due and then either opens a
     * PIN amount screen or buys at once.
     */
    void continueToPayWithCash() {
        if (contract == null) {
            SdkLog.error(TAG, "contiuneToPayWithCash mContract == null");
            return;
        }

        if (kiosk == null) {
            SdkLog.warn(TAG, "contiuneToPayWithCash mKiosk == null");
            return;
        }

        if (!kiosk.isCashActive()) {
            SdkLog.debug(TAG, "contiuneToPayWithCash cash is not active");
            return;
        }

        Double remainingDebt = getWarRepository().getCompensationAmount();
        // Check budget
        double priceDue = contract.getPriceCents() / 100.0;
        // In war compensation mode only the part above the debt is due. For example, 8000 cents
        // (80.0) with a debt of 50.0 gives 30.0, so a budget of 30 or more passes.
        if (warCompensation && remainingDebt != null) {
            priceDue = 0;
            double creditPrice = this.contract.getPriceCents() / 100.0;
            if (creditPrice > remainingDebt) {
                priceDue = creditPrice - remainingDebt;
            }
        }

        if (kiosk.getBudget().doubleValue() >= priceDue) {
            // Marks cash as pending, so the next card, cash or coupon start replaces this
            // BuyProcess.
            buyProcess.setCashPending(true);

            // The connection LiveData is read as whether a PIN code is needed. True opens an
            // amount screen, with institution code and flex price only outside war compensation;
            // false buys at once through buyWithCash.
            getPurchaseRepository().observeConnected().observe(this, (isPinCodeNeeded) -> {
                if (isPinCodeNeeded == null) {
                    SdkLog.warn(TAG, "isPinCodeNeeded == null");
                    return;
                }

                if (isPinCodeNeeded) {
                    if (warCompensation) {
                        ScreenNavigator navigator = new ScreenNavigator(getParentFragmentManager());
                        navigator.showCardWriteAmount(contractId, buyProcess.startDate);
                    } else {
                        ScreenNavigator navigator = new ScreenNavigator(getParentFragmentManager());
                        navigator.showCardWriteWithAmount(contractId, buyProcess.startDate, buyProcess.institutionCode, flexPrice);
                    }
                } else {
                    buyWithCash();
                }
            });
        } else {
            String formattedBudget;
            if (kiosk == null) {
                formattedBudget = CurrencyFormatter.formatCurrency(0L, "ILS");
            } else {
                formattedBudget = CurrencyFormatter.formatCurrency(kiosk.getBudget(), "ILS");
            }

            String message = getString(R.string.rk_contract_details_cash_alert_missing_budget_message_format, formattedBudget);
            new EvmetecAlertDialogBuilder(getActivity())
                    .setPositiveClickListener((v) -> {
                    })
                    .setTitle(R.string.rk_contract_details_cash_alert_missing_budget_title)
                    .setMessage(message)
                    .show();
        }
    }

    /**
     * Builds one line per contract already on the card and shows them in the valid-contracts text.
     * The lines are rebuilt whenever the predefined contracts list changes.
     */
    private void showExistingContracts(ArrayList<TransferContract> matching, ArrayList<TransferContract> unmatched) {
        getSdkRepository().getPredefinedContracts().observe(getViewLifecycleOwner(), (contracts) -> {
            StringBuilder messageForm = new StringBuilder();
            if (matching != null) {
                for (TransferContract tc : matching) {
                    String contractName = tc.getContractName(getContext());
                    // Matching contracts are labelled with the identical string instead of a
                    // source contract name.
                    String same = getString(R.string.horksdk_identical);
                    String endDate = formatDate(tc.endDate);
                    if (messageForm.length() > 0) {
                        messageForm.append("\n");
                    }
                    messageForm.append(getString(R.string.horksdk_already_have_peroid_valid_contract, same, contractName, endDate));
                }
            }

            if (unmatched != null) {
                for (TransferContract tc : unmatched) {
                    String contractName = tc.getContractName(getContext());
                    // Unmatched contracts name the predefined contract whose id equals shareCode,
                    // or show the shareCode number when none matches.
                    String from = findContractName(contracts, tc.shareCode);
                    if (from == null) {
                        from = String.valueOf(tc.shareCode);
                    }
                    String endDate = formatDate(tc.endDate);
                    if (messageForm.length() > 0) {
                        messageForm.append("\n");
                    }
                    messageForm.append(getString(R.string.horksdk_already_have_peroid_valid_contract, from, contractName, endDate));
                }
            }

            if (viewHolder != null) {
                viewHolder.validPeriodicContracts.setText(messageForm.toString());
                viewHolder.validPeriodicContracts.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Formats an end date in the default locale's short style, read in UTC. Null gives an empty
     * string.
     */
    private String formatDate(Long date) {
        if (date == null) {
            return "";
        }

        TimeZone tz = TimeZone.getTimeZone("UTC");
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
        df.setTimeZone(tz);
        return df.format(date);
    }

    /**
     * Returns the name of the first predefined contract whose contractId equals shareCode, or null
     * when none matches.
     */
    private String findContractName(List<PredefinedContract> contracts, int shareCode) {
        for (PredefinedContract contract : contracts) {
            if (contract.contractId == shareCode) {
                return contract.getName();
            }
        }

        return null;
    }

    /**
     * A null kiosk keeps the last kiosk cached. FlagS controls only the visibility of the cash
     * button, and a null value leaves it unchanged.
     */
    private void subscribeKiosk() {
        KioskViewModel kioskViewModel = new ViewModelProvider(this).get(KioskViewModel.class);
        kioskViewModel.getKiosk().observe(getViewLifecycleOwner(), (kiosk) -> {
            if (kiosk != null) {
                this.kiosk = kiosk;
            }
        });

        kioskViewModel.getFlagS().observe(getViewLifecycleOwner(), (isFlagSActive) -> {
            if (isFlagSActive == null) {
                // FlagS unknown yet
                return;
            }
            viewHolder.cashAction.setVisibility(isFlagSActive ? View.VISIBLE : View.GONE);
        });
    }


    /**
     * State of one purchase attempt: start date, payment counts, cash flags and coupon choice.
     * Flows replace the instance instead of resetting its fields.
     */
    class BuyProcess {
        private static final String TAG = "BuyProcess";

        /**
         * 0 means no start date chosen yet.
         */
        private long startDate = 0L;
        /**
         * Maximum number of payments the contract allows, recalculated on every call to next.
         */
        private int paymentsCount;
        /**
         * Number of payments chosen. 0 means not chosen yet, which makes next show the payments
         * dialog on the card path.
         */
        private int maxPayments = 0;
        private boolean cashRequested;
        /**
         * Set when the cash flow passes the budget check. Card, cash and coupon starts then create
         * a new BuyProcess.
         */
        private boolean cashPending = false;
        private boolean useCoupon = false;
        /**
         * Institution code of the chosen coupon. It is used only while useCoupon is true, except
         * in the cash paths, which read it directly.
         */
        int institutionCode;
        public boolean phoneProvided;

        private boolean hasStartDate() {
            return startDate > 0;
        }

        /**
         * A start date is needed only for flexible contracts, and any value below 1 counts as
         * missing.
         */
        private boolean needStartDate() {
            if (contract != null)
                return RKParser.isFlexable(contract.getEtta_id(), contract.getEttb_id()) && startDate < 1;
            SdkLog.warn(TAG, "needStartTime mContract == null");
            return false;
        }

        private void showNeedMoreMoney() {
            if (contract == null) {
                SdkLog.warn(TAG, "showNeedMoreMoney mContract == null");
                return;
            }

            CouponV1 selectedCoupon = getSelectedCoupon();

            if (selectedCoupon == null) {
                SdkLog.error(TAG, "showNeedMoreMoney getSelectedCoupon == null");
                return;
            }

            long couponValue = selectedCoupon.couponValue;
            // Shows the price minus the selected coupon's value. For example, 5000 cents with a
            // coupon worth 2000 shows 3000.
            String currencyFormat = CurrencyFormatter.formatCurrency(contract.getPriceCents() - couponValue, "ILS");
            String message = getString(R.string.rk_contract_details_pos_copuon_need_more_format, currencyFormat);
            viewHolder.showNeedMoreMoney(message);
        }

        /**
         * Preparing and ask for payment card
         */
        public void next() {
            if (contract == null) {
                SdkLog.warn(TAG, "next mContract == null");
                return;
            }

            if (getActivity() == null) {
                SdkLog.warn(TAG, "next getActivity() == null");
                return;
            }

            // A contract that allows only one payment sets maxPayments to 1, so the payments
            // dialog is skipped.
            paymentsCount = ContractAdapter.calculateMaxNumberOfPayments(contract);
            if (paymentsCount == 1) {
                maxPayments = 1;
            }

            // Blocks the purchase when the card already has 8 or more active contracts, unless the
            // contract's etta id is 6 and the card holds stored value.
            if (hRavkavCard.getActiveContractsSize() >= 8 &&
                    // some exceptions where we give to buy contract more contracts then allowed
                    (contract.getEtta_id() != 6 || !RKParser.hasStoredValue(hRavkavCard))) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.rk_alert_warning_too_many_contracts_title)
                        .setMessage(R.string.rk_alert_warning_too_many_contracts_messasge)
                        .setPositiveButton(R.string.rk_ok, (dialog, which) -> {
                        })
                        .show();
                return;
            }
            // Any valid phone typed in the field is saved first, so it satisfies the mandatory
            // phone check just below.
            submitPhoneNumber();
            // You need to enter your phone number to buy this contract
            if (getPurchaseRepository().canPerform(contract.getEtta_id(), contract.getEttb_id()) && !phoneProvided && getSdkRepository().getPhoneToAssign() == null) {
                SdkLog.verbose(TAG, "missing mandatory PhoneNumber");
                return;
            }

            // Returns with only a log line; the user has to pick a date from the date row and
            // start again.
            if (needStartDate() && !hasStartDate()) {
                SdkLog.warn(TAG, "no start date");
                return;
            }

            // Tries to se coupon if we have them
            if (useCoupon && ContractAdapter.canUseCouponsOnly(contract, coupons)) {
                purchaseWithCoupon();
                return;
            }

            // We use this payment count screen
            if (!cashRequested && maxPayments == 0) {
                showPaymentCountDialog();
                return;
            }

            // Each step that opens a dialog returns, and its callback calls next again. The checks
            // above therefore run again before cash or card search starts.
            if (cashRequested) {
                continueToPayWithCash();
            } else {
                searchForPaymentCard();
            }
        }

        /**
         * Entry point for the coupon button; coupon selection and payment continue in
         * askCouponsOrPayment.
         */
        void askCoupons() {
            askCouponsOrPayment();
        }

        /**
         * Start purchasing the contract with coupon
         *
         * @param institutionCode Institution code
         */
        void payWithCouponInstitute(int institutionCode) {
            if (contract == null) {
                SdkLog.warn(TAG, "payWithCouponSelectInstitude mContract == null");
                return;
            }

            this.institutionCode = institutionCode;
            useCoupon = true;
            // purchase with coupon
            if (ContractAdapter.canUseCouponsOnly(contract, coupons)) {
                next();
            } else {
                // The coupon doesn't cover the price, so the remaining amount is shown instead of
                // starting the purchase.
                showNeedMoreMoney();
            }
        }

        /**
         * Returns the first loaded coupon whose institute code equals institutionCode, or null.
         */
        private CouponV1 getSelectedCoupon() {
            if (coupons != null) {
                for (CouponV1 coupon : coupons) {
                    if (coupon.couponInstituteCode == institutionCode) {
                        return coupon;
                    }
                }
            }

            return null;
        }

        public void setCashPending(boolean pending) {
            cashPending = pending;
        }

        /**
         * Used when a flow restarts, so the start date already chosen survives the reset.
         */
        BuyProcess(long sd) {
            startDate = sd;
        }

        BuyProcess() {
            startDate = 0L;
            maxPayments = 0;
            cashPending = false;
            useCoupon = false;
        }
    }

    /**
     * Opens the card entry area and starts every reader. The callback is dropped after the
     * fragment detaches, after the view is gone, or once another source has taken a card.
     */
    private void searchForPaymentCard() {
        SdkLog.info(TAG, "searchForPaymentCard");

        if (viewHolder == null) {
            return;
        }

        // The arrow is shown only when the repository reports a magnetic card reader.
        if (getSdkRepository().hasMagneticCardReader()) {
            viewHolder.showArrow();
        }

        viewHolder.magCardContainer.setVisibility(View.VISIBLE);
        // Focus goes to the raw input so a keyboard-style reader types into the field watched by
        // cardTextWatcher.
        viewHolder.creditCardRawInput.requestFocus();
        // Set before the readers start, so a result that arrives right away is accepted.
        waitingForMagCard = true;
        deviceHolder.searchPaymentCard((cardResult) -> {
            // Results that arrive after the fragment is detached, its view is gone, or another
            // reader already took a card are dropped.
            if (isAdded() && viewHolder != null && waitingForMagCard) {
                if (cardResult != null) {
                    buyWithMagCard(cardResult.cardNumber, cardResult.track, cardResult.expiryYear, cardResult.expiryMonth);
                } else {
                    // A null result only plays the error animation; the search stays open for
                    // another try.
                    viewHolder.startErrorAnimation();
                }
            }
        });
    }

    /**
     * Lists 1 up to the allowed number of payments with the first entry preselected, so
     * paymentCount starts at 1 to match it.
     */
    private void showPaymentCountDialog() {
        paymentCount = 1;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialogTheme);
        builder.setSingleChoiceItems(buildPaymentOptions(buyProcess.paymentsCount), 0, (dialog, which) -> {
            int localSelect = which + 1;
            SdkLog.debug(TAG, "selected number of payments: " + localSelect);
            paymentCount = localSelect;
        });
        builder.setNegativeButton(R.string.rk_cancel, (dialog, which) -> {
            // do nothing
        });
        builder.setPositiveButton("בחר", (dialog, which) -> {
            // Saves the choice and calls next again, which now passes the payment count check and
            // starts card search. Cancel leaves maxPayments at 0, so the dialog appears again on
            // the next attempt.
            buyProcess.maxPayments = paymentCount;
            buyProcess.next();
        });
        builder.setOnCancelListener((dialog) -> dialog.dismiss());
        builder.setTitle(R.string.number_of_payments);
        builder.show();
    }

    /**
     * With no coupons nothing happens. One coupon is chosen automatically. Several coupons open
     * CouponSelectionDialog with the contract price, and the choice comes back through
     * onCouponSelected.
     */
    private void askCouponsOrPayment() {
        if (coupons == null || coupons.size() == 0) {
            // No coupons
        } else if (coupons.size() == 1) {
            // Automatically select single coupons
            buyProcess.payWithCouponInstitute(coupons.get(0).couponInstituteCode);
        } else {
            CouponSelectionDialog.newInstance(contract.getPriceCents(), coupons, false)
                    .show(getChildFragmentManager(), "askCouponsOrPayment");
        }
    }
}
