/*
 * Shows the contents of a card held by the repository and turns taps on that screen into
 * navigation. The header shows the tag id and profile lines with valid-through dates, two lists
 * hold the card's contracts split into valid and invalid, and a third list holds action messages.
 * onCreate takes the card from DataRepository and builds the three adapters. onViewCreated binds
 * the layout, fills the header and starts many LiveData subscriptions tied to the view lifecycle,
 * each of which may add a keyed message to MessageAdapter. Every handler uses the binding, so it
 * only works between onViewCreated and the view's destruction.
 */
package co.evmetec.sdk.fragment;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.CurrencyFormatter;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.adapters.ContractAdapter;
import co.evmetec.sdk.adapters.ContractListAdapter;
import co.evmetec.sdk.adapters.MessageAdapter;
import co.evmetec.sdk.databinding.ContractsStoreBinding;
import co.evmetec.sdk.hravkav.ContractI;
import co.evmetec.sdk.hravkav.HORKProfileDate;
import co.evmetec.sdk.hravkav.HRavkavCard;
import co.evmetec.sdk.hravkav.RKCardContentStudentLogic;
import co.evmetec.sdk.hravkav.RKParser;
import co.evmetec.sdk.network.v1.HORavkavProfileNameV1;
import co.evmetec.sdk.network.v1.RavkavParametersV1;
import co.evmetec.sdk.network.v1.models.CouponV1;
import co.evmetec.sdk.network.v1.models.PreOrderContractV1;
import co.evmetec.sdk.network.v1.models.RavkavActions;
import co.evmetec.sdk.network.v1.responses.PredefinedTopupStatusResponseBody;
import co.evmetec.sdk.repo.CardContractDisplay;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.repo.HOReportError;
import co.evmetec.sdk.repo.MultiCoupons;
import co.evmetec.sdk.repo.PreOrderHolder;
import co.evmetec.sdk.repo.ProfileDataRepository;
import co.evmetec.sdk.repo.RavkavRepository;
import co.evmetec.sdk.viewmodel.CouponViewModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Both contract lists report taps through onCardClicked and cancel requests through
 * onCancelContractRequest, because this fragment registers itself as the listener of each
 * ContractListAdapter.
 */
public class RKCardContentFragment extends Fragment implements ContractListAdapter.ContractActionListener {
    private static final String TAG = "RKCardContentFragment";
    /**
     * These tags name the HODialogV2 instances shown through the parent FragmentManager.
     * DIALOG_TAG_EXPIRED_PROFILE is also used by the refund-amount error dialog.
     */
    private static final String DIALOG_TAG_EXPIRED_PROFILE = "DialogExpiredProfile";
    private static final String DIALOG_TAG_CONTRACT_NOT_AVAILABLE = "DialogContractNotAvailable";
    private static final String DIALOG_TAG_TOO_MANY_CONTRACTS = "DialogTooManyContracts";
    private static final String DIALOG_TAG_PURCHASE_RAV_KAV_ERROR = "DialogPurchaseRavKavError";
    private static final String DIALOG_TAG_SUGGEST_REFUND_FOR_PROFILE_75 = "suggestRefundForProfile75";
    /**
     * Compared with the int stored under "resultCode" in results delivered for the
     * "preProfileRequest" key. Any other value leaves the screen unchanged.
     */
    private static final int RESULT_APPROVED = 2;
    private static final String CARD_DATE_PATTERN = "dd/MM/yy";

    /**
     * This is read once, when the instance is constructed, and handed to both adapters in
     * onCreate. showCancelContractScreen reads the repository flag again at the time of each
     * cancel request instead of using this field.
     */
    boolean isSkipCheckCancelContract = getRepository().isSkipCheckCancelContract();
    private ContractListAdapter validContractsAdapter;
    private ContractListAdapter invalidContractsAdapter;
    private MessageAdapter messageAdapter;
    /**
     * Set in onCreate and cleared in onDestroy. Most methods dereference it without a null check,
     * so they rely on running inside that span.
     */
    private HRavkavCard hRavkavCard;
    private ContractsStoreBinding binding;
    /**
     * Holds the latest coupon emission. It is null until the first one, and hasUsableCoupons
     * treats null as having no coupons.
     */
    private MultiCoupons mCoupons;
    /**
     * Formats the card expiry and the profile dates. The constructor sets its time zone to UTC, so
     * the printed day does not depend on the device zone.
     */
    private final SimpleDateFormat simpleDateFormatCardDate = new SimpleDateFormat(CARD_DATE_PATTERN, Locale.ENGLISH);
    /**
     * Filled by the observer in subscribeStudentRenewal. Student messages read alertDaysToRenew,
     * expiredDaysToRenew and academicSchoolYear from it, and it is null before the first emission.
     */
    private RavkavParametersV1 mRavkavParameters;

    /**
     * Passing the layout id lets Fragment inflate rk_card_content itself. onViewCreated then binds
     * that view with ContractsStoreBinding instead of inflating again.
     */
    public RKCardContentFragment() {
        super(R.layout.rk_card_content);
        simpleDateFormatCardDate.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Attaches an empty arguments bundle. None of the methods here read arguments; the card comes
     * from the repository instead.
     */
    public static RKCardContentFragment newInstance() {
        Bundle bundle = new Bundle();
        RKCardContentFragment fragment = new RKCardContentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The adapters are created once per fragment instance, not per view. Each new view in
     * onViewCreated attaches these same adapters to fresh RecyclerViews.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hRavkavCard = getRepository().getHRavkavCard();

        validContractsAdapter = new ContractListAdapter(isSkipCheckCancelContract);
        invalidContractsAdapter = new ContractListAdapter(isSkipCheckCancelContract);
        messageAdapter = new MessageAdapter();
    }

    /**
     * By the time this runs, the view lifecycle has ended, so every observer and the fragment
     * result listener registered with getViewLifecycleOwner are already detached. Nulling the
     * fields only releases the references.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        validContractsAdapter = null;
        invalidContractsAdapter = null;
        hRavkavCard = null;
        messageAdapter = null;
    }

    /**
     * The binding must be assigned first because nearly every later step and callback reads it.
     * updateUiCardProfiles also needs the hRavkavCard loaded in onCreate. The listeners are
     * attached before the subscriptions below can push data into the adapters.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding = ContractsStoreBinding.bind(view);
        binding.contractsStoreButton.setOnClickListener(this::contractStoreButtonClicked);

        if (getActivity() != null) {
            getActivity().setTitle(R.string.ho_main_activity_title);
        }

        // For an anonymous card this fills the header directly. Otherwise it starts
        // subscribeProfiles, which fills the header once profile names arrive.
        updateUiCardProfiles();
        // The tag id is shown through String.valueOf, so its type's own string form appears in the
        // header.
        binding.header.tagIdText.setText(String.valueOf(hRavkavCard.getTagId()));

        validContractsAdapter.setContractActionListener(this);
        invalidContractsAdapter.setContractActionListener(this);

        binding.validContractsRecycler.setDividerLayout(R.layout.rk_gray_divider);
        binding.validContractsRecycler.setAdapter(validContractsAdapter);
        binding.invalidContractsRecycler.setDividerLayout(R.layout.rk_gray_divider);
        binding.invalidContractsRecycler.setAdapter(invalidContractsAdapter);

        binding.messagesRecycler.setAdapter(messageAdapter);
        binding.messagesRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        // The discount profile button is shown only in online mode. Offline, it keeps the
        // visibility defined in the layout, and toggleProfileButton can change it later.
        if (getRepository().getSettingsRepo().isOnline()) {
            SpannableString content = new SpannableString(getString(R.string.discount_profile_button));
            // A single UnderlineSpan from 0 to the text length underlines the whole label, so the
            // button reads as a link.
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            binding.header.discountProfileButton.setText(content);
            binding.header.discountProfileButton.setVisibility(View.VISIBLE);
            binding.header.discountProfileButton.setOnClickListener(view1 -> discountProfileClicked());
        }

        // The renewal message is added synchronously here, before any of the asynchronous
        // subscriptions below can add their own messages.
        if (getRepository().isCardInRenewalWindow()) {
            addMessageCardAboutToExpire();
        }

        // Each subscription adds its message under a fixed key string, such as "preOrders" or
        // "rkCoupon", so repeated emissions pass the same key to addOrUpdateMessage. The calls are
        // independent and may complete in any order.
        loadPreorders();
        subscribeAgencies();
        subscribeCardContractDisplay();
        subscribeCoupons();
        subscribeRemoteSettings();
        subscribeCheckRavkavActions();
        subscribeStudentRenewal();
        subscribeWarCompensations();
        // Registered with the view lifecycle owner, so a recreated view registers it again without
        // leaving an earlier listener active.
        setPreProfileResultListener();
    }

    /**
     * A new ViewModelProvider is built on every call, but scoping it to this fragment makes every
     * call return the same CouponViewModel instance. That is why subscribeCoupons and
     * subscribeAgencies share one view model.
     */
    CouponViewModel getContractsViewModel(){
        return new ViewModelProvider(this).get(CouponViewModel.class);
    }

    /**
     * Looks up the SDK singleton on every call rather than caching it. This is also the path the
     * field initializer of isSkipCheckCancelContract takes at construction.
     */
    DataRepository getRepository(){
        return SdkManager.getInstance().getDataRepository();
    }

    /**
     * A null code is shown as -1. For example, showTopupFail(null) formats the error message with
     * -1, while showTopupFail(1000) shows 1000.
     */
    private void showTopupFail(Integer errorCode) {
        int errorCode2 = errorCode != null ? errorCode : -1;
        new HODialogV2.Builder(getActivity(), 0)
                .setTitle(R.string.server_alert_dialog_error_without_retry_title)
                .setMessage(getString(R.string.server_alert_dialog_error_without_retry_message, errorCode2))
                .setPositiveButton(R.string.server_alert_dialog_error_without_retry_ok)
                .show(getParentFragmentManager(), DIALOG_TAG_PURCHASE_RAV_KAV_ERROR, (dialog, which) -> {});
    }

    /**
     * Bundle.getInt returns 0 when "resultCode" is missing, which is treated like any other
     * non-approved result. Only an approved result starts topupPredefined(true), with the progress
     * overlay covering the screen until the response arrives.
     */
    private void onPreProfileResult(Bundle result) {
        int resultCode = result.getInt("resultCode");
        SdkLog.debug(TAG, "onPreProfileResult:resultCode" + resultCode);
        if (resultCode == RESULT_APPROVED) {
            binding.progressBarShowStoreContainer.setVisibility(View.VISIBLE);
            getRepository().topupPredefined(true).observe(getViewLifecycleOwner(), response -> {
                binding.progressBarShowStoreContainer.setVisibility(View.GONE);

                // An error of 0 means success and leads to the write-to-card screen. Error 2 shows
                // the server's own code, error 3 shows 1000, and any other non-zero value shows
                // -1. The return keeps the failure path from navigating.
                int responseError = response.error;
                if (responseError != 0) {
                    if (responseError == 2) {
                        showTopupFail(response.serverError);
                    } else if (responseError == 3) {
                        showTopupFail(1000);
                    } else {
                        showTopupFail(null);
                    }
                    return;
                }

                new ScreenNavigator(getParentFragmentManager()).showWriteToCard();
            });
        }
    }

    /**
     * The guard makes taps on the listed ettA/ettB combinations, and on any ettA that RKParser
     * reports as a free pass, do nothing at all: no dialog and no error report.
     */
    private void onContractSelected(CardContractDisplay display) {
        if ((display.transferContract.ettA == 2 && (
                display.transferContract.ettB == 3 ||
                display.transferContract.ettB == 4 ||
                display.transferContract.ettB == 5))
            || (RKParser.isFreePass(display.transferContract.ettA))) {
            return;
        }

        // This check comes before isForSale, so a display with ettA 1, ettB 0 and shareCode 0
        // always gets the not-sold dialog and an error report, even when it is marked for sale.
        if (display.transferContract.ettA == 1 && display.transferContract.ettB == 0 && display.transferContract.shareCode == 0) {
            getRepository().reportError(new HOReportError("error select contract not matching contract"));

            new HODialogV2.Builder(getContext(), 0)
                    .setTitle(R.string.rk_card_content_contract_not_sold_title)
                    .setMessage(R.string.rk_card_content_contract_not_sold_message)
                    .setPositiveButton(R.string.rk_card_content_contract_not_sold_positive_button)
                    .show(getParentFragmentManager(), DIALOG_TAG_CONTRACT_NOT_AVAILABLE, null);

        } else if (display.isForSale) {
            // A store contract with etta_id 6 opens the contracts store screen. Any other for-sale
            // contract opens the details screen for its own id.
            if (display.storeContract.getEtta_id() == 6) {
                showContractValuesFragment();
            } else {
                showContractScreen(display.storeContract);
            }
        } else if (display.isExpireProfile) {
            onContractSelectedForExpiredProfile();
        } else {
            getRepository().reportError(new HOReportError("error select contract not matching contract"));

            new HODialogV2.Builder(getContext(), 0)
                    .setTitle(R.string.rk_card_content_contract_not_sold_title)
                    .setMessage(R.string.rk_card_content_contract_not_sold_message)
                    .setPositiveButton(R.string.rk_card_content_contract_not_sold_positive_button)
                    .show(getParentFragmentManager(), DIALOG_TAG_CONTRACT_NOT_AVAILABLE, null);
        }
    }

    /**
     * Reports the event first, then shows a dialog with a title and a message. No positive button
     * is set on the builder, and the listener does nothing.
     */
    private void onContractSelectedForExpiredProfile() {
        getRepository().reportError(new HOReportError("error select contract matching profile expire"));

        new HODialogV2.Builder(getActivity(), 0)
                .setTitle(R.string.rk_contract_expire_profile_title)
                .setMessage(getString(R.string.rk_contract_expire_profile_message))
                .show(getParentFragmentManager(), DIALOG_TAG_EXPIRED_PROFILE, (dialog, which) -> {});
    }

    /**
     * Taps from both the valid and the invalid list arrive here and go through the same selection
     * rules.
     */
    @Override
    public void onCardClicked(CardContractDisplay display) {
        onContractSelected(display);
    }

    /**
     * The details screen receives only the contract id, not the contract object. Navigation is
     * skipped once the fragment's state is saved, so no screen change is attempted after
     * onSaveInstanceState.
     */
    private void showContractScreen(ContractI contract) {
        hRavkavCard.getActiveContractsSize();

        if(isStateSaved()) return;
        new ScreenNavigator(getParentFragmentManager()).showContractDetails(contract.getId());
    }

    /**
     * Eight or more active contracts block the purchase unless the card holds a stored value. For
     * example, 8 active contracts and no stored value give the warning dialog, while 8 active
     * contracts with a stored value continue to the search screen.
     */
    private void showStoreFragment() {
        int activeContractsCount = hRavkavCard.getActiveContractsSize();
        if (activeContractsCount >= 8 && !RKParser.hasStoredValue(hRavkavCard)) {
            getRepository().reportError(new HOReportError("fail buy contract max contracts reached"));

            new HODialogV2.Builder(getActivity(), 0)
                    .setTitle(R.string.rk_alert_warning_too_many_contracts_title)
                    .setMessage(R.string.rk_alert_warning_too_many_contracts_messasge)
                    .setPositiveButton(R.string.rk_ok)
                    .show(getParentFragmentManager(), DIALOG_TAG_TOO_MANY_CONTRACTS, (dialog, which) -> {});
            return;
        }

        if(isStateSaved()) return;
        new ScreenNavigator(getParentFragmentManager()).showContractsSearch();
    }

    /**
     * Opens the contracts store screen, used for for-sale store contracts with etta_id 6. It has
     * the same saved-state guard as the other navigation helpers.
     */
    private void showContractValuesFragment() {
        if(isStateSaved()) return;
        new ScreenNavigator(getParentFragmentManager()).showContractsStore();
    }

    /**
     * The contract index and the display are stored in the repository before navigating. That
     * gives the cancel screens their selection, since showCancelContract is called with no
     * argument.
     */
    @Override
    public void onCancelContractRequest(CardContractDisplay display) {
        getRepository().setSelectedContractIndex(display.contractIndex);
        getRepository().setCardContractDisplay(display);
        showCancelContractScreen(display);
    }

    /**
     * Asks the repository to refresh the card's contracts, then applies the contract-limit check
     * right away without waiting for the refresh to finish.
     */
    private void contractStoreButtonClicked(View view) {
        getRepository().refreshRavKavContracts();
        showStoreFragment();
    }

    /**
     * The skip flag is read live from the repository here. When it is set, the screen opens
     * without the display; otherwise the display is passed to showCancelContractDisplay.
     */
    private void showCancelContractScreen(CardContractDisplay display) {
        if(isStateSaved()) return;

        if ( getRepository().isSkipCheckCancelContract()) {
            new ScreenNavigator(getParentFragmentManager()).showCancelContract();
        } else {
            new ScreenNavigator(getParentFragmentManager()).showCancelContractDisplay(display);
        }
    }

    /**
     * Each emission replaces both lists. The false filter gives the invalid list and the true
     * filter the valid one, and a container is shown only when its adapter has at least one item.
     */
    private void subscribeCardContractDisplay() {
        SdkLog.verbose(TAG, "subscribeCardContractDisplay");

        getRepository().fetchDisplayContracts().observe(getViewLifecycleOwner(), cardContractDisplays -> {
            SdkLog.verbose(TAG, "fetchCardDisplayContracts observe");

            invalidContractsAdapter.setContracts(ContractAdapter.getRavKavCardDisplayContracts(cardContractDisplays, false));
            validContractsAdapter.setContracts(ContractAdapter.getRavKavCardDisplayContracts(cardContractDisplays, true));

            binding.validPlansCardContainer.setVisibility(
                    validContractsAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);

            binding.invalidPlansCardContainer.setVisibility(
                    invalidContractsAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);

            // Runs on every emission, so the monthly renewal message follows the latest contract
            // list.
            showMonthlyAboutToExpire(cardContractDisplays);
        });
    }

    /**
     * The title starts as the expired text. It switches to the about-to-expire text only when the
     * expiry is known and not before now, so an expiry equal to the current instant counts as
     * about to expire, and an unknown expiry keeps the expired text.
     */
    private void addMessageCardAboutToExpire() {
        int title = R.string.rk_ravkav_expired_message;
        if (hRavkavCard.getCardExpire() != null && !hRavkavCard.getCardExpire().before(Calendar.getInstance().getTime())) {
            title = R.string.rk_ravkav_about_to_expire_message;
        }
        String cardExpireText = getString(title);
        String cardExpireActionText = getString(R.string.rk_ravkav_about_to_expire_action);

        // The message action is a callback that must return a value, so every message lambda in
        // this class ends with return null after doing its work.
        messageAdapter.addOrUpdateMessage(new MessageAdapter.MessageItem("cardAboutToExpire", cardExpireText, null, cardExpireActionText, () -> {
            cardRenewalClicked();
            return null;
        }, null));
    }

    /**
     * The dialog on failure needs the activity, so the method logs and does nothing without one.
     * The progress overlay stays visible until the first value from extendRavkav arrives.
     */
    private void cardRenewalClicked() {
        if (getActivity() == null) {
            SdkLog.error(TAG, "cardRenewalClicked");
            return;
        }

        binding.progressBarShowStoreContainer.setVisibility(View.VISIBLE);

        getRepository().extendRavkav().observe(getViewLifecycleOwner(), aBoolean -> {
            binding.progressBarShowStoreContainer.setVisibility(View.GONE);
            // A null result hides the overlay but shows no dialog and does not navigate; only the
            // log records it.
            if(aBoolean == null) {
                SdkLog.error(TAG, "cardRenewalClicked aBoolean == null");
                return;
            }

            if (aBoolean) {
                new ScreenNavigator(getParentFragmentManager()).showCardRenewal();
            } else {
                // The failure dialog is a plain AlertDialog with fixed title and message strings
                // and an OK button whose handler is empty, so tapping it only closes the dialog.
                new AlertDialog.Builder(getActivity())
                    .setTitle("fail card renewal")
                    .setMessage("unkonwn error")
                    .setPositiveButton(R.string.rk_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
            }
        });
    }

    /**
     * Follows the same pattern as card renewal but calls convertRavkav. True opens the card-write
     * step, false shows the general error dialog with code 3, and null only logs.
     */
    private void studentTwoMonthsRenewalClicked() {
        if (getActivity() == null) {
            SdkLog.error(TAG, "studentTwoMonthsRenewalClicked");
            return;
        }

        binding.progressBarShowStoreContainer.setVisibility(View.VISIBLE);

        getRepository().convertRavkav().observe(getViewLifecycleOwner(), aBoolean -> {
            binding.progressBarShowStoreContainer.setVisibility(View.GONE);
            if (aBoolean == null) {
                SdkLog.error(TAG, "studentTwoMonthsRenewalClicked aBoolean == null");
                return;
            }

            if (aBoolean) {
                new ScreenNavigator(getParentFragmentManager()).showCardWriteStep();
            } else {
                new HODialogV2.Builder(getActivity(), 0)
                        .setTitle(R.string.server_alert_dialog_error_without_retry_title)
                        .setMessage(getString(R.string.server_alert_dialog_error_without_retry_message, 3))
                        .setPositiveButton(R.string.server_alert_dialog_error_without_retry_ok)
                        .show(getParentFragmentManager(), "generalError", (dialog, which) -> {});
            }
        });
    }

    /**
     * Only a non-null cancel cutoff is forwarded, and only to the valid-contracts adapter. A null
     * value leaves the adapter's previous setting in place.
     */
    private void subscribeRemoteSettings() {
        getRepository().fetchRemoteSettings().observe(getViewLifecycleOwner(), entity -> {
            Integer contractCancelCutoff = entity.rkContractCancelDays;
            if (contractCancelCutoff != null) {
                validContractsAdapter.setContractCancelDays(contractCancelCutoff);
            }
        });
    }

    /**
     * The emission is saved to mCoupons before hasUsableCoupons reads that field. When coupons are
     * usable, the message's action opens the coupons screen.
     */
    private void subscribeCoupons() {
        getContractsViewModel().fetchCouponsAndCodeCoupons().observe(getViewLifecycleOwner(), coupons -> {
            mCoupons = coupons;

            boolean hasUsableCoupons = hasUsableCoupons();

            if (hasUsableCoupons) {
                String couponItemTitle = getString(R.string.rk_card_content_coupon_title2);
                String couponItemAction = getString(R.string.rk_card_content_coupon_action_show2);
                messageAdapter.addOrUpdateMessage(new MessageAdapter.MessageItem("rkCoupon", couponItemTitle, null, couponItemAction, () -> {
                    new ScreenNavigator(getParentFragmentManager()).showCoupons();
                    return null;
                }, null));
            }
        });
    }

    /**
     * @return true if there is at least one normal coupon with value greater than zero or at least one code coupon
     */
    private boolean hasUsableCoupons() {
        if (mCoupons == null) {
            return false;
        }

        if (mCoupons.codeCoupons != null && mCoupons.codeCoupons.size() > 0) {
            return true;
        }

        if (mCoupons.coupons != null) {
            for (CouponV1 coupon : mCoupons.coupons) {
                if (coupon.couponValue > 0) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The two status flags are checked independently, so one emission can add both the predefined
     * message and the pre-order message. The predefined message also needs the repository's
     * predefined data to be non-null with a true status.
     */
    private void loadPreorders() {
        getRepository().fetchRavkavPredefinedAndPreorders().observe(getViewLifecycleOwner(), status -> {
            if (status.hasPredefined) {
                PredefinedTopupStatusResponseBody.Data predefinedStatus = getRepository().getPredefinedTopupData();
                if (predefinedStatus != null && predefinedStatus.status) {
                    addOrUpdatePredefinedMessage(predefinedStatus.profileData);
                }
            }
            if (status.preOrdersFetched) {
                ArrayList<PreOrderContractV1> preOrders = getRepository().getPreOrders();
                if (preOrders != null && preOrders.size() > 0) {
                    addOrUpdatePreOrderMessage();
                }
            }
        });
    }

    private void warCompensationsClicked() {
        new ScreenNavigator(getParentFragmentManager()).showWarCompensation();
    }

    /**
     * A null profileData is taken to mean an unregistered user and selects the pre-order alert
     * title; otherwise the profile alert title is used. Both variants share the "preDefined" key
     * and the charge-now action.
     */
    private void addOrUpdatePredefinedMessage(PredefinedTopupStatusResponseBody.ProfileDataBody profileData) {
        boolean isUnregisteredUser = profileData == null;
        String predefinedItemTitle = getString(isUnregisteredUser ? R.string.rk_preorder_alert_title : R.string.rk_profile_alert_title);
        messageAdapter.addOrUpdateMessage(new MessageAdapter.MessageItem("preDefined", predefinedItemTitle, null, getString(R.string.rk_card_content_pre_orders_charge_now_action), () -> {
            preDefinedClicked();
            return null;
        }, null));
    }

    /**
     * Calls topupPredefined with no argument, unlike the approved pre-profile path, which passes
     * true. The response codes map to dialogs the same way: 2 shows the server code, 3 shows 1000,
     * any other non-zero value shows -1, and 0 opens write-to-card.
     */
    private void preDefinedClicked() {
        binding.progressBarShowStoreContainer.setVisibility(View.VISIBLE);
        getRepository().topupPredefined().observe(getViewLifecycleOwner(), response -> {
            binding.progressBarShowStoreContainer.setVisibility(View.GONE);

            final int responseError = response.error;
            if (responseError != 0) {
                 if (responseError == 2) {
                    showTopupFail(response.serverError);
                } else if(responseError == 3) {
                    showTopupFail(1000);
                } else {
                    showTopupFail(null);
                }
                return;
            }

            new ScreenNavigator(getParentFragmentManager()).showWriteToCard();
        });
    }

    /**
     * The message action calls prePaidClicked, which applies the contract limit before charging.
     */
    private void addOrUpdatePreOrderMessage() {
        String chargeNowText = getString(R.string.rk_card_content_pre_orders_title);
        String chargeNowActionText = getString(R.string.rk_card_content_pre_orders_charge_now_action);
        messageAdapter.addOrUpdateMessage(new MessageAdapter.MessageItem("preOrders", chargeNowText, null, chargeNowActionText, () -> {
            prePaidClicked();
            return null;
        }, null));
    }

    /**
     * Here any card with eight or more active contracts is blocked, with no stored-value exemption
     * as in showStoreFragment.
     */
    private void prePaidClicked() {
        int activeContractsCount = hRavkavCard.getActiveContractsSize();
        if (activeContractsCount >= 8) {
            getRepository().reportError(new HOReportError("fail buy contract max contracts reached"));

            new HODialogV2.Builder(getActivity(), 0)
                    .setTitle(R.string.rk_alert_warning_too_many_contracts_title)
                    .setMessage(R.string.rk_alert_warning_too_many_contracts_messasge)
                    .setPositiveButton(R.string.rk_ok)
                    .show(getParentFragmentManager(), DIALOG_TAG_TOO_MANY_CONTRACTS, (dialog, which) -> {});
            return;
        }

        // The pre-order list is read again at tap time rather than captured when the message was
        // added. A null list ends the tap silently.
        ArrayList<PreOrderContractV1> preOrders = getRepository().getPreOrders();
        if (preOrders == null) {
            return;
        }

        // With more than one pre-order, the user picks one on the pre-order screen; otherwise the
        // first entry is charged directly.
        if (preOrders.size() > 1) {
            new ScreenNavigator(getParentFragmentManager()).showPreOrder();
            return;
        }

        chargePrePaid(preOrders.get(0));
    }

    /**
     * The order goes to the repository inside a PreOrderHolder, and the overlay covers the screen
     * until the purchase response arrives.
     */
    private void chargePrePaid(PreOrderContractV1 order) {
        PreOrderHolder orderHolder = new PreOrderHolder();
        orderHolder.contract = order;
        binding.progressBarShowStoreContainer.setVisibility(View.VISIBLE);
        getRepository().buyRavkavWithPreOrder(orderHolder).observe(getViewLifecycleOwner(), purchaseResponse -> {
            binding.progressBarShowStoreContainer.setVisibility(View.GONE);

            if (purchaseResponse == null) {
                SdkLog.error(TAG, "purchaseResponse == null");
                return;
            }

            // A non-zero code stops the flow. Only code 3 is reported and shown as the no-retry
            // error with code 3; any other non-zero code returns without a dialog.
            if (purchaseResponse.code != 0) {
                if (purchaseResponse.code == 3) {
                    getRepository().reportError(new HOReportError("write service open connection"));

                    new HODialogV2.Builder(getActivity(), 0)
                            .setTitle(R.string.server_alert_dialog_error_without_retry_title)
                            .setMessage(getString(R.string.server_alert_dialog_error_without_retry_message, 3))
                            .setPositiveButton(R.string.server_alert_dialog_error_without_retry_ok)
                            .show(getParentFragmentManager(), DIALOG_TAG_PURCHASE_RAV_KAV_ERROR, (dialog, which) -> {});
                }

                return;
            }

            // The order is read back from the holder after the purchase rather than from the
            // parameter, so the writing step uses whatever contract the holder holds at that
            // point.
            PreOrderContractV1 chargedOrder = orderHolder.contract;
            continueToRavkavWriting(String.valueOf(chargedOrder.id), chargedOrder.productId, chargedOrder.ravKavType, chargedOrder.ravKavCode);
        });
    }

    /**
     * Passes the pre-order id and the Rav-Kav type and code to the card-write screen unchanged;
     * only the product id is converted.
     */
    private void continueToRavkavWriting(String preOrderId, String productId, String ravKavType, String ravKavCode) {
        // productId must be a decimal integer string. Integer.parseInt throws
        // NumberFormatException otherwise.
        int contractId = Integer.parseInt(productId);
        new ScreenNavigator(getParentFragmentManager()).showCardWriteWithData(preOrderId, contractId, ravKavType, ravKavCode);
    }

    /**
     * The message is added under the "warCompensations" key, and its action opens the war
     * compensation screen.
     */
    private void addOrUpdateWarCompensationsMessages() {
        String item1Title = getString(R.string.main_screen_compensation_section);
        MessageAdapter.MessageItem item1 = new MessageAdapter.MessageItem("warCompensations", item1Title, null, getString(R.string.details_btnCouopon), () -> {
            warCompensationsClicked();
            return null;
        }, null);

        messageAdapter.addOrUpdateMessage(item1);
    }

    /**
     * The flag is auto-unboxed in the if. A false value adds nothing.
     */
    private void subscribeWarCompensations() {
        getRepository().getWarCompensationRepository().checkForWarCompensation().observe(getViewLifecycleOwner(), show -> {
            if (show) {
                addOrUpdateWarCompensationsMessages();
            }
        });
    }

    /**
     * The discount profile button's click handler, attached in onViewCreated only in online mode.
     */
    private void discountProfileClicked() {
        new ScreenNavigator(getParentFragmentManager()).showNewScreen();
    }

    /**
     * Fills the header for a non-anonymous card once profile names arrive, and a null list only
     * logs. Three cases are handled: no active and no expired profiles, at least one active
     * profile, or only expired profiles.
     */
    private void subscribeProfiles() {
        getRepository().fetchRavkavProfiles().observe(getViewLifecycleOwner(), ravkavProfiles -> {
            if (ravkavProfiles == null) {
                SdkLog.error(TAG, "ravkavProfiles == null");
                return;
            }

            int colorRed = ResourcesCompat.getColor(getResources(), R.color.rk_red, null);
            // With neither list present, the default description for id 0 is shown, followed by
            // the card expiry when it is known.
            if (hRavkavCard.getProfileIds() == null && hRavkavCard.getExpiredProfileDates() == null) {
                String titleText = ContractAdapter.getProfileDescription(ravkavProfiles, 0);

                if (hRavkavCard.getCardExpire() != null) {
                    String cardExpireText = simpleDateFormatCardDate.format(hRavkavCard.getCardExpire());
                    String validThruProfileText = getString(R.string.rk_valid_thru_format, cardExpireText);
                    binding.header.profileText.setText(String.format(Locale.getDefault(), "%s • %s", titleText, validThruProfileText));

                    // The red color is applied when the repository reports the card expiring
                    // within two months.
                    if (getRepository().isCardExpiringWithinTwoMonths()) {
                        binding.header.profileText.setTextColor(colorRed);
                    }
                } else {
                    binding.header.profileText.setText(titleText);
                }

                binding.header.secondProfileContainer.setVisibility(View.GONE);
            } else if (hRavkavCard.getProfileIds() != null) {
                // The first active profile always fills the main line. The second line comes from
                // the second active profile if there is one, or else from the first expired
                // profile.
                HORKProfileDate profile1 = hRavkavCard.getProfileIds().get(0);
                setProfile(ravkavProfiles, binding.header.profileText, profile1);

                if (hRavkavCard.getProfileIds().size() > 1) {
                    HORKProfileDate profile2 = hRavkavCard.getProfileIds().get(1);
                    setProfile(ravkavProfiles, binding.header.secondProfileText, profile2);
                } else if (hRavkavCard.getExpiredProfileDates() != null && hRavkavCard.getExpiredProfileDates().size() > 0) {
                    HORKProfileDate oldProfileId = hRavkavCard.getExpiredProfileDates().get(0);
                    // An expired profile is still shown for two months after its date. For
                    // example, a profile that ended one month ago gives a date one month ahead
                    // after adding 2 months, which is after now, so it is displayed.
                    Calendar profileValidThruDate = Calendar.getInstance();
                    profileValidThruDate.setTime(oldProfileId.date);
                    profileValidThruDate.add(Calendar.MONTH, 2);

                    if (profileValidThruDate.after(Calendar.getInstance())) {
                        // Only setProfile is called here; secondProfileContainer is not made
                        // visible in this branch, so the layout's visibility applies.
                        setProfile(ravkavProfiles, binding.header.secondProfileText, oldProfileId);
                    } else {
                        binding.header.secondProfileContainer.setVisibility(View.GONE);
                    }
                } else {
                    binding.header.secondProfileContainer.setVisibility(View.GONE);
                }
            } else {
                // Reached when there are no active profiles but the expired-profile list is
                // non-null. The first expired profile fills the main line if it is inside its
                // two-month window.
                HORKProfileDate oldProfile1 = hRavkavCard.getExpiredProfileDates().get(0);
                Calendar profileValidThruDate1 = Calendar.getInstance();
                profileValidThruDate1.setTime(oldProfile1.date);
                profileValidThruDate1.add(Calendar.MONTH, 2);

                if (profileValidThruDate1.after(Calendar.getInstance())) {
                    setProfile(ravkavProfiles, binding.header.profileText, oldProfile1);
                } else { // no valid profile
                    // When the only profile is past its window, the header shows the id 0
                    // description with the card expiry, the same as a card with no profiles.
                    String titleText = ContractAdapter.getProfileDescription(ravkavProfiles, 0);

                    if (hRavkavCard.getCardExpire() != null) {
                        String cardExpireText = simpleDateFormatCardDate.format(hRavkavCard.getCardExpire());
                        String validThruProfileText = getString(R.string.rk_valid_thru_format, cardExpireText);
                        binding.header.profileText.setText(String.format(Locale.getDefault(), "%s • %s", titleText, validThruProfileText));

                        if (getRepository().isCardExpiringWithinTwoMonths()) {
                            binding.header.profileText.setTextColor(colorRed);
                        }
                    } else {
                        binding.header.profileText.setText(titleText);
                    }
                }

                // A second expired profile fills the second line under the same two-month window.
                // This branch sets the container to VISIBLE explicitly, unlike the active-profile
                // branch.
                if (hRavkavCard.getExpiredProfileDates().size() > 1) {
                    HORKProfileDate oldProfile2 = hRavkavCard.getExpiredProfileDates().get(1);
                    Calendar profileValidThruDate2 = Calendar.getInstance();
                    profileValidThruDate2.setTime(oldProfile2.date);
                    profileValidThruDate2.add(Calendar.MONTH, 2);

                    if (profileValidThruDate2.after(Calendar.getInstance())) {
                        binding.header.secondProfileContainer.setVisibility(View.VISIBLE);
                        setProfile(ravkavProfiles, binding.header.secondProfileText, oldProfile2);
                    } else {
                        binding.header.secondProfileContainer.setVisibility(View.GONE);
                    }
                } else {
                    binding.header.secondProfileContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Builds "description • valid-thru date" for one profile, looking up its name by id and
     * formatting the date in UTC.
     */
    private void setProfile(List<HORavkavProfileNameV1> ravkavProfiles, TextView titleText, HORKProfileDate profile1) {
        int colorRed = ResourcesCompat.getColor(getResources(), R.color.rk_red, null);

        String title1Text = ContractAdapter.getProfileDescription(ravkavProfiles, profile1.id);
        String profile1DateText = simpleDateFormatCardDate.format(profile1.date);
        String validThruText = getString(R.string.rk_valid_thru_format, profile1DateText);
        titleText.setText(String.format(Locale.getDefault(), "%s • %s", title1Text, validThruText));

        // highlight profiles that expire within two months
        Calendar profileValidThruDate = Calendar.getInstance();
        profileValidThruDate.setTime(profile1.date);
        // Subtracting two months and comparing with now flags a profile whose date is within the
        // next two months or already past. For example, a date six weeks ahead minus 2 months is
        // about two weeks ago, so the text turns red. The color is never set back here.
        profileValidThruDate.add(Calendar.MONTH, -2);

        if (profileValidThruDate.before(Calendar.getInstance())) {
            titleText.setTextColor(colorRed);
        }
    }

    /**
     * Listens on the parent FragmentManager under "preProfileRequest", bound to the view
     * lifecycle, so only a result set with that key reaches onPreProfileResult.
     */
    private void setPreProfileResultListener() {
        getParentFragmentManager().setFragmentResultListener("preProfileRequest", getViewLifecycleOwner(), (requestKey, result) -> {
            onPreProfileResult(result);
        });
    }

    /**
     * The same agency list goes to both adapters. A null resource or null data leaves the
     * adapters' agencies unchanged.
     */
    private void subscribeAgencies() {
        getContractsViewModel().fetchAgency().observe(getViewLifecycleOwner(), agencyRecourse -> {
            if (agencyRecourse != null && agencyRecourse.data != null) {
                invalidContractsAdapter.setAgencies(agencyRecourse.data.agencies);
                validContractsAdapter.setAgencies(agencyRecourse.data.agencies);
            }
        });
    }

    /**
     * An unknown anonymity status aborts and leaves the header as laid out. An anonymous card
     * shows the anonymous label with the card expiry; any other card hands the header to
     * subscribeProfiles.
     */
    private void updateUiCardProfiles() {
        Boolean isAnonymous = hRavkavCard.isAnonymous();
        if (isAnonymous == null) {
            SdkLog.error(TAG, "updateUiCardProfiles:aborting:isAnonymous == null");
            return;
        }

        if (isAnonymous) {
            String titleText = getString(R.string.rk_profileAnonymous);

            if (hRavkavCard.getCardExpire() != null) {
                String cardExpireText = getCardExpireText();
                String validThruProfileText = getString(R.string.rk_valid_thru_format, cardExpireText);
                binding.header.profileText.setText(String.format(Locale.getDefault(), "%s • %s", titleText, validThruProfileText));

                if (getRepository().isCardExpiringWithinTwoMonths()) {

                    binding.header.profileText.setTextColor(getRedColor());
                }
            } else {
                binding.header.profileText.setText(titleText);
            }

            binding.header.secondProfileContainer.setVisibility(View.GONE);
        } else {
            subscribeProfiles();
        }
    }

    /**
     * Returns null when the card expiry is unknown. The only caller here checks the expiry first.
     */
    @Nullable
    private String getCardExpireText() {
        if (hRavkavCard.getCardExpire() == null) return null;
        return simpleDateFormatCardDate.format(hRavkavCard.getCardExpire());
    }

    /**
     * Resolves the red color against the current theme-less resources, as the profile methods do
     * inline.
     */
    private int getRedColor() {
        return ResourcesCompat.getColor(getResources(), R.color.rk_red, null);
    }

    /**
     * Both parameters are read inside the try, so a missing parameter object raises an exception
     * that is logged and ends the method with no message. After doStuff, an expired or
     * about-to-expire student profile adds the explanation message. Failing that, a card known to
     * be non-anonymous gets the suggestion message, and an anonymous or unknown card gets nothing.
     */
    private void showSuggestStudentProfileMessage() {
        final int renewalAlertDays;
        final int expiredAditionalDays;
        try {
            renewalAlertDays = mRavkavParameters.alertDaysToRenew;
            expiredAditionalDays = mRavkavParameters.expiredDaysToRenew;

        } catch (Exception e) {
            SdkLog.warn(TAG, e);
            return;
        }

        RKCardContentStudentLogic rkCardContentStudentLogic = new RKCardContentStudentLogic(
                hRavkavCard.getExpiredProfileDates(),hRavkavCard.getProfileIds(),hRavkavCard.getCardExpire(),
                renewalAlertDays,expiredAditionalDays);

        rkCardContentStudentLogic.doStuff();
        Boolean isCardAnonymous = hRavkavCard.isAnonymous();


        if(rkCardContentStudentLogic.studentExpired) {
            SdkLog.debug(TAG, "showSuggestStudentProfileMessage:rkCardContentStudentLogic.studentExpired");
            addOrUpdateStudentRenewalMessage(true, rkCardContentStudentLogic.studentExpired, rkCardContentStudentLogic.fStudentExpirationDateStr, rkCardContentStudentLogic.profile);

        }
        else   if(rkCardContentStudentLogic.studentAboutToExpire) {
            SdkLog.debug(TAG, "showSuggestStudentProfileMessage:rkCardContentStudentLogic.studentAboutToExpire");
            addOrUpdateStudentRenewalMessage(true, rkCardContentStudentLogic.studentExpired, rkCardContentStudentLogic.fStudentExpirationDateStr, rkCardContentStudentLogic.profile);


        }
        else  if(isCardAnonymous != null && !isCardAnonymous)
        {
            addOrUpdateStudentRenewalMessage(false, rkCardContentStudentLogic.studentExpired, rkCardContentStudentLogic.fStudentExpirationDateStr, rkCardContentStudentLogic.profile);
        }
    }

    /**
     * Both variants use the "studentRenewal" key, and their action starts student renewal for the
     * given profile. The explanation text depends on isExpiredProfile, while the suggestion needs
     * an academic school year and adds a second callback.
     */
    private void addOrUpdateStudentRenewalMessage(boolean showExplanation, boolean isExpiredProfile, String dateFormatted, HORKProfileDate profile) {
        if (showExplanation) {
            String profileRenewalText = isExpiredProfile ? getString(R.string.rk_student_renewal_expired) : getString(R.string.rk_student_renewal_about_to_expire, dateFormatted);
            String actionText = getString(R.string.rk_student_renewal_renew);
            messageAdapter.addOrUpdateMessage(new MessageAdapter.MessageItem("studentRenewal", profileRenewalText, null, actionText, () -> {
                gotoStudentRenewal(profile);
                return null;
            }, null));
        } else {
            // Without parameters or an academic school year, the suggestion message is skipped
            // entirely.
            if (mRavkavParameters == null || mRavkavParameters.academicSchoolYear == null) return;

            String profileSuggestText = getString(R.string.rk_student_suggest_format, mRavkavParameters.academicSchoolYear);
            String actionSuggestText = getString(R.string.rk_student_renewal_renew);
            messageAdapter.addOrUpdateMessage(new MessageAdapter.MessageItem("studentRenewal", profileSuggestText, null, actionSuggestText, () -> {
                gotoStudentRenewal(profile);
                return null;
            }, () -> {
                // The second callback opens a document through ACTION_VIEW.
                // ActivityNotFoundException is caught and logged when no installed app can handle
                // the intent.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/assets/MOSDOT-2.pdf")));
                } catch (ActivityNotFoundException e) {
                    SdkLog.error(TAG, "ACTION_VIEW:https://docs.example/assets/MOSDOT-2.pdf", e);
                }
                return null;
            }));
        }
    }

    /**
     * Applies the same limit of eight active contracts as prePaidClicked, shown in a plain
     * AlertDialog. When allowed, it saves the chosen profile in the student repository before the
     * next screen needs it.
     */
    private void gotoStudentRenewal(HORKProfileDate expiredStudentProfile) {
        if (hRavkavCard.getActiveContractsSize() >= 8) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.rk_alert_warning_too_many_contracts_title)
                    .setMessage(R.string.rk_alert_warning_too_many_contracts_messasge)
                    .setPositiveButton(R.string.rk_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
            return;
        }

        RavkavRepository studentRepo = getStudentRepo();
        studentRepo.saveHorkProfile(expiredStudentProfile);

        binding.progressBarShowStoreContainer.setVisibility(View.VISIBLE);

        // The kiosk setting chooses the student screen: id-only when the kiosk requests that,
        // otherwise the id-check screen, which is also used when the kiosk value is null.
        getRepository().getSettingsRepo().observeKiosk().observe(getViewLifecycleOwner(), kiosk -> {
            binding.progressBarShowStoreContainer.setVisibility(View.GONE);

            if(kiosk != null && kiosk.isStudentProfileRequestWithIdOnly()){
                new ScreenNavigator(getParentFragmentManager()).showStudentWithIdOnly();
            }
            else {
                new ScreenNavigator(getParentFragmentManager()).showStudentWithIdCheck();
            }
        });
    }

    /**
     * Parameters are stored before the nested syncing observer runs, since
     * showSuggestStudentProfileMessage reads them. The syncing value must be non-null, the date
     * gate must pass, and the value must be true for the suggestion to be shown.
     */
    private void subscribeStudentRenewal() {
        getStudentRepo().getRavkavParametersLive().observe(getViewLifecycleOwner(), rkParams -> {
            mRavkavParameters = rkParams;

            getRepository().getSettingsRepo().observeSyncing().observe(getViewLifecycleOwner(), isStudentRenewalOption -> {
                if (isStudentRenewalOption == null) {
                    SdkLog.error(TAG, "isStudentRenewalOption == null");
                    return;
                }

                if (!isStudentRenewalAllowedByDate()) {
                    SdkLog.error(TAG, "isStudentRenewalAllowedByDate == false");
                    return;
                }

                if (isStudentRenewalOption) {
                    showSuggestStudentProfileMessage();
                }
            });
        });
    }

    /**
     * Builds a fixed start instant from Calendar fields in the device's default time zone and
     * returns true only once the current time is after it. Calendar.set with six fields leaves
     * MILLISECOND at the current value, so the cutoff can shift by under a second.
     */
    boolean isStudentRenewalAllowedByDate() {

        Calendar startTime = Calendar.getInstance();

        startTime.set(2024, Calendar.OCTOBER, 6, 0, 0, 0);

        Calendar nowTime = Calendar.getInstance();

        return nowTime.after(startTime);
    }

    /**
     * Student renewal data is kept in the repository's predefined repo; this helper only names
     * that access.
     */
    private RavkavRepository getStudentRepo() {
        return getRepository().getPredefinedRepo();
    }

    /**
     * A null action set only logs. The stored-value and gold-profile checks are independent, so
     * one emission can add both messages.
     */
    private void subscribeCheckRavkavActions() {
        getRepository().checkForRavkavActions().observe(getViewLifecycleOwner(), actions -> {
            if (actions == null) {
                SdkLog.debug(TAG, "checkAndShowSnackbarSuggestions: no actions");
                return;
            }

            RavkavActions.StoredValue unlockOrConvertValue = actions.storedValue;
            if (unlockOrConvertValue != null) {
                handleStoreValueActions(unlockOrConvertValue);
            }

            if (actions.eligibleGoldProfile) {
                addOrUpdateEligibleGoldProfileMessage();
            }
        });
    }

    /**
     * Profiles are fetched again to turn a target profile id into a name, and an unknown id falls
     * back to the number itself; for example, 7 missing from the list puts "7" into the text. When
     * both stored-value actions are present, the unlock's target id is used with the convert text.
     * Convert alone uses its own target id, unlock alone uses the unlock text, and neither adds
     * nothing.
     */
    private void handleStoreValueActions(RavkavActions.StoredValue unlockOrConvertValue) {
        getRepository().fetchRavkavProfiles().observe(getViewLifecycleOwner(), profiles -> {
            String unlockOrConvertValueTitle = null;
            if (unlockOrConvertValue.convertStoredValue != null && unlockOrConvertValue.unlockStoredValue != null) {
                int profileToId = unlockOrConvertValue.unlockStoredValue.profileToId;
                String profileName = profiles.stream().filter(v -> v.id == profileToId).map(v -> v.name).findFirst().orElse(null);
                unlockOrConvertValueTitle = getString(R.string.horksdk_convert_stored_value, profileName != null ? profileName : String.valueOf(profileToId));
            } else if (unlockOrConvertValue.convertStoredValue != null) {
                int profileToId = unlockOrConvertValue.convertStoredValue.profileToId;
                String profileName = profiles.stream().filter(v -> v.id == profileToId).map(v -> v.name).findFirst().orElse(null);
                unlockOrConvertValueTitle = getString(R.string.horksdk_convert_stored_value, profileName != null ? profileName : String.valueOf(profileToId));
            } else if (unlockOrConvertValue.unlockStoredValue != null) {
                unlockOrConvertValueTitle = getString(R.string.horksdk_unlock_stored_value);
            }

            if (unlockOrConvertValueTitle == null) {
                return;
            }

            String unlockOrConvertValueAction = getString(R.string.horksdk_stored_value_convert_button);
            messageAdapter.addOrUpdateMessage(new MessageAdapter.MessageItem("unlockOrConvertStoredValue", unlockOrConvertValueTitle, null, unlockOrConvertValueAction, () -> {
                storedValueUnlockOrConvertClicked();
                return null;
            }, null));
        });
    }

    /**
     * Same overlay pattern as card renewal. True opens the stored-value unlock screen, false shows
     * a plain failure dialog, and null only logs.
     */
    private void storedValueUnlockOrConvertClicked() {
        if (getActivity() == null) {
            SdkLog.error(TAG, "storedValueUnlockOrConvertClicked");
            return;
        }

        binding.progressBarShowStoreContainer.setVisibility(View.VISIBLE);

        getRepository().unlockOrConvertStoredValue().observe(getViewLifecycleOwner(), aBoolean -> {
            binding.progressBarShowStoreContainer.setVisibility(View.GONE);
            if (aBoolean == null) {
                SdkLog.error(TAG, "unlockOrConvertStoredValue aBoolean == null");
                return;
            }

            if (aBoolean) {
                new ScreenNavigator(getParentFragmentManager()).showStoredValueUnlock();
            } else {
                new AlertDialog.Builder(getActivity())
                        .setTitle("Fail storedValueUnlockOrConvert")
                        .setMessage("unknown error")
                        .setPositiveButton(R.string.rk_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            }
        });
    }

    /**
     * The message is built for the first contract the repository reports as valid that also has an
     * end date, and the loop returns right after, so at most one monthly message is added per
     * emission. The end date is formatted as day/month in UTC.
     */
    private void showMonthlyAboutToExpire(List<CardContractDisplay> cardContractDisplays) {
        for (CardContractDisplay contractDisplay : cardContractDisplays) {
            if (getRepository().isTransferContractValid(contractDisplay.transferContract) && contractDisplay.transferContract.endDate != null) {
                SimpleDateFormat simpleDateFormatContractEnd = new SimpleDateFormat("dd/MM", Locale.ENGLISH);
                simpleDateFormatContractEnd.setTimeZone(TimeZone.getTimeZone("UTC"));

                String title = getString(R.string.rk_contract_renewal_monthly_format,
                        simpleDateFormatContractEnd.format(new Date(contractDisplay.transferContract.endDate)));

                addOrUpdateMonthlyAboutToExpireMessage(title, contractDisplay);
                return;
            }
        }
    }

    /**
     * Tapping this message runs the same onContractSelected rules as tapping the contract card
     * itself.
     */
    private void addOrUpdateMonthlyAboutToExpireMessage(String title, final CardContractDisplay contractDisplay) {
        String actionTitle = getString(R.string.rk_contract_renewal_monthly_action);
        messageAdapter.addOrUpdateMessage(new MessageAdapter.MessageItem("monthlyAboutToExpire", title, null, actionTitle, () -> {
            onContractSelected(contractDisplay);
            return null;
        }, null));
    }

    private void addOrUpdateEligibleGoldProfileMessage() {
        String title = getString(R.string.rksdk_suggest_profile_for_75);
        String action = getString(R.string.rksdk_suggest_profile_for_75_action);
        messageAdapter.addOrUpdateMessage(new MessageAdapter.MessageItem("eligibleGoldProfile", title, null, action, () -> {
            checkRefundForProfile75();
            return null;
        }, null));
    }

    /**
     * A null response only hides the overlay. A failed response shows the fetch-error dialog. An
     * eligible refund offers it with the formatted amount, and otherwise the flow continues online
     * to the age-75 profile screen.
     */
    private void checkRefundForProfile75() {
        binding.progressBarShowStoreContainer.setVisibility(View.VISIBLE);

        getApplyProfileRepo().observeRefundCheck().observe(getViewLifecycleOwner(), refundResponse -> {
            binding.progressBarShowStoreContainer.setVisibility(View.GONE);

            if (refundResponse == null) {
                return;
            }

            if (!refundResponse.isSuccessful) {
                showErrorFetchingRefundAmount();
                return;
            }

            if (refundResponse.refundEligible) {
                // The refund amount in cents is formatted with the ISO 4217 code ILS before being
                // put into the dialog text.
                suggestRefundForApplyForProfile75(CurrencyFormatter.formatCurrency(refundResponse.refundCents, "ILS"));
            } else {
                getApplyProfileRepo().setOfflineMode(false);
                showApplyForProfile75();
            }
        });
    }

    /**
     * The age-75 profile flow keeps its offline mode in this repository, which is set before each
     * showApplyForProfile75 call.
     */
    private ProfileDataRepository getApplyProfileRepo() {
        return getRepository().getProfileDataRepository();
    }

    /**
     * Opens the age-75 profile screen with no arguments; the offline mode set just before it
     * travels through the repository.
     */
    private void showApplyForProfile75() {
        new ScreenNavigator(getParentFragmentManager()).showProfileAge75();
    }

    /**
     * The dialog callback sets offline mode off for which == 2 and on for which == 1, then opens
     * the profile screen. Any other value does nothing.
     */
    private void suggestRefundForApplyForProfile75(String formattedRefundAmount) {
        SdkLog.verbose(TAG, "suggestRefundForApplyForProfile75:" + formattedRefundAmount);

        String message = getString(R.string.rksdk_suggest_refund_for_profile_for_75_message, formattedRefundAmount);

        new HODialogV2.Builder(getActivity(), 0)
                .setMessage(message)
                .setPositiveButton(R.string.rksdk_suggest_refund_for_profile_for_75_postive_action)
                .setNegativeButton(R.string.rksdk_suggest_refund_for_profile_for_75_negative_action)
                .show(getParentFragmentManager(), DIALOG_TAG_SUGGEST_REFUND_FOR_PROFILE_75, (dialog, which) -> {
                    switch (which) {
                        case 2:
                            getApplyProfileRepo().setOfflineMode(false);
                            showApplyForProfile75();
                            break;
                        case 1:
                            getApplyProfileRepo().setOfflineMode(true);
                            showApplyForProfile75();
                            break;
                    }
                });
    }

    /**
     * Reuses DIALOG_TAG_EXPIRED_PROFILE as its tag. The continue button's listener is empty, so
     * the flow stops here.
     */
    private void showErrorFetchingRefundAmount() {
        new HODialogV2.Builder(getActivity(), 0)
                .setMessage(getString(R.string.rksdk_suggest_refund_for_profile_for_75_fail_fetching_message))
                .setPositiveButton(R.string.rksdk_continue)
                .show(getParentFragmentManager(), DIALOG_TAG_EXPIRED_PROFILE, (dialog, which) -> {});
    }

    /**
     * Public and reads the binding directly, so it must only be called while the view exists.
     */
    public void toggleProfileButton(boolean show) {
        binding.header.discountProfileButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void addOrUpdateStudentTwoMonthRenewalMessage() {
        String profileRenewalText = getString(R.string.rksdk_student_two_month_renwal);
        String actionText = getString(R.string.rksdk_student_two_month_renwal_approve);
        MessageAdapter.MessageItem renewMessage = new MessageAdapter.MessageItem("studentRenewalTwoMonths", profileRenewalText, null, actionText, () -> {
            studentTwoMonthsRenewalClicked();
            return null;
        }, null);

        renewMessage.setSortOrder(10);

        messageAdapter.addOrUpdateMessage(renewMessage);
    }
}
