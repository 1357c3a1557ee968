/*
 * Shows the contract of the selected code coupon, lets the user pick a start date when the
 * contract needs one, and runs the purchase. onCreate reads the card and the selected coupon from
 * the repositories and seeds BuyProcess.startTime from the coupon's start date. onViewCreated then
 * observes the contract through CouponViewModel and fills the views. The start date picker is a
 * child dialog that reports back through onStartDateSelected, which checks the date against the
 * card and updates BuyProcess. The purchase button calls BuyProcess.proceed, which checks the card
 * and the start time before purchaseContract sends the request and routes the response code to
 * payment, a contract refresh or an error alert.
 */
package co.evmetec.sdk.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.ContractNameFormatter;
import co.evmetec.sdk.adapters.ContractAdapter;
import co.evmetec.sdk.database.entity.PredefinedContract;
import co.evmetec.sdk.hravkav.ContractI;
import co.evmetec.sdk.hravkav.HRavkavCard;
import co.evmetec.sdk.hravkav.PredefinedContractI;
import co.evmetec.sdk.hravkav.RKParser;
import co.evmetec.sdk.hravkav.TransferContract;
import co.evmetec.sdk.network.v1.models.CodeCoupon;
import co.evmetec.sdk.repo.ContractBundle;
import co.evmetec.sdk.repo.ContractStatusBuilder;
import co.evmetec.sdk.repo.CouponRepository;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.ui.hoponui.EvmetecAlertDialogBuilder;
import co.evmetec.sdk.viewmodel.CouponViewModel;


import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shows the contract of a code coupon with its price, description and start date selection
 */
public class ContractDetailsFragment extends Fragment implements View.OnClickListener, ContractStartDatePickerFragment.DateSelectionListener {

    private static final String TAG = "ContractDetails";
    /**
     * Parsed from the selected coupon in onCreate; stays 0 when no coupon is selected.
     */
    private int contractId;
    private ContractDetailsViews views;
    /**
     * Set by the observer in bindContract. It is null until the first emission and again after
     * onDestroy, so most callers check it first.
     */
    @Nullable
    private ContractI contract;
    /**
     * Created in onCreate. Its startTime holds the chosen start in milliseconds, with 0 meaning
     * none.
     */
    private BuyProcess buyProcess;
    private HRavkavCard card;
    /**
     * Day.month pattern read in UTC, so a start time of 5 March 00:00 UTC prints as "05.03"
     * whatever the device zone.
     */
    private SimpleDateFormat dateFormat;

    /**
     * When it carries a contractStartDate, the date is fixed and the picker is neither shown nor
     * offered.
     */
    @Nullable
    private CodeCoupon codeCoupon;

    /**
     * Given to the picker as its minimum date. It is taken from the card's valid date, or from
     * buyProcess.startTime when the coupon fixes the date.
     */
    @Nullable
    private Date startDate;

    public static ContractDetailsFragment newInstance() {

        Bundle args = new Bundle();
        ContractDetailsFragment fragment = new ContractDetailsFragment();
        fragment.setArguments(args);
        return fragment;

    }

    /**
     * Shows a blocking progress dialog and watches the cache info of "contracts.json". The dialog
     * hides and this screen leaves the back stack only once an emission was stored after the
     * download began.
     */
    private void downloadContracts() {
        String progressTitle = getString(R.string.rk_progress_download_contracts_title);
        String progressMessage = getString(R.string.rk_progress_download_contracts_message);
        views.progressDialog = ProgressDialog.show(this.getContext(), progressTitle, progressMessage);
        views.showProgress();
        // A resource with a stored time not later than this moment, such as one emitted from before
        // the request, does not close the screen.
        final long timeStarted = System.currentTimeMillis();
        DataRepository repository = getRepository();
        repository.getCacheInfo("contracts.json").observe(this, resource -> {
            if (resource != null && resource.startTime > timeStarted) {
                views.progressDialog.hide();
                getParentFragmentManager().popBackStack();
            }
            // The contracts refresh runs for every emission, including null and older resources.
            DataRepository repository1 = getRepository();
            repository1.refreshRavKavContracts();
        });
    }

    /**
     * Reached when the purchase response code is 11; it needs an attached activity, or it does
     * nothing.
     */
    private void showStaleContractDialog() {
        if (getActivity() == null) {
            return;
        }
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

    /**
     * Does nothing when the contract is not loaded or the coupon already fixes the date. Without a
     * start time or minimum date it shows an alert instead of the picker. Otherwise it opens the
     * picker with startDate as the minimum and the current start time as the suggestion.
     */
    private void showContractDatePicker() {
        if (contract == null) {
            SdkLog.warn(TAG, "showContractDatePicker:mContract == null");
            return;
        }
        if (codeCoupon != null && codeCoupon.contractStartDate != null) {
            SdkLog.verbose(TAG, "already have codeCoupon.contractStartDate");
            return;
        }
        if (buyProcess == null || buyProcess.startTime <= 0 || startDate == null) {
            SdkLog.warn(TAG, "showContractDatePicker:suggested date not available");
            new AlertDialogHelper(getActivity()).showCannotChooseDate();
            return;
        }
        Date suggestedDate = new Date(buyProcess.startTime);
        DialogFragment contractStartDatePickerFragment = (ContractStartDatePickerFragment)
                getChildFragmentManager().findFragmentByTag("dialogStartDatePicker");
        // Any earlier picker with the same tag is dismissed first, so at most one is shown.
        if (contractStartDatePickerFragment != null) {
            contractStartDatePickerFragment.dismiss();
        }
        ContractStartDatePickerFragment dialogFragment =
                ContractStartDatePickerFragment.newInstance(startDate, suggestedDate);
        dialogFragment.show(getChildFragmentManager(), "dialogStartDatePicker");
    }

    private void openExtraInfo() {
        // The container id is taken from this fragment's parent view, so the view must be
        // attached; getView() is null before onCreateView and after onDestroyView.
        View contractListRoot = (View) getView().getParent();
        int containerId = ((ViewGroup) contractListRoot).getId();
        // The extra info screen replaces this one in the same container, and the back-stack entry
        // lets back return here.
        getParentFragmentManager()
                .beginTransaction()
                .replace(containerId, ContractExtraInfoFragment.newInstance(contractId), "contractExraInfo")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("cashFragment")
                .commitAllowingStateLoss();
    }

    /**
     * Sends the contract and the current start time as a ContractBundle. The progress dialog stays
     * up until the first response arrives. Code 0 opens the card write step, 11 offers a contract
     * refresh, and 3 shows a write-service alert. Any other code shows the server message, or a
     * default text when that message is null. A null response is only logged.
     */
    private void purchaseContract() {
        if (views == null) {
            return;
        }
        ContractBundle contractBundle = new ContractBundle();
        contractBundle.contract = contract;
        contractBundle.timestamp = buyProcess.startTime;
        String purchaseTitle = getString(R.string.rk_contract_purchase);
        String purchaseMessage = getString(R.string.rk_contract_purchase_in_progress);
        views.progressDialog = ProgressDialog.show(this.getContext(), purchaseTitle, purchaseMessage);
        CouponRepository couponRepository = getCouponRepository();
        couponRepository.buyRavkavWithCodeCoupon(contractBundle).observe(this, purchaseResponse -> {
            // The view can be destroyed while the request is pending; onDestroyView has then
            // already dismissed the dialog.
            if (views != null) {
                views.progressDialog.hide();
            }
            if (purchaseResponse == null) {
                SdkLog.warn(TAG, "purchaseResponse == null");
                return;
            }
            // The codes are tested in turn, and each handled code returns so that only one outcome
            // runs.
            if (purchaseResponse.code == 0) {
                openPaymentScreen();
                return;
            }
            if (purchaseResponse.code == 11) {
                showStaleContractDialog();
                return;
            }
            if (purchaseResponse.code == 3) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.rk_fail_reason_open_write_service)
                        .setPositiveButton(R.string.rk_ok, (dialog, which) -> {
                            dialog.dismiss();
                        })
                        .show();
                return;
            }
            String defaultMessage = getString(R.string.rk_loading_failed_message);
            String message = purchaseResponse.message == null ? defaultMessage : purchaseResponse.message;
            new EvmetecAlertDialogBuilder(getActivity())
                    .setPositiveClickListener(view -> {
                    })
                    .setTitle(R.string.rk_loading_failed)
                    .setMessage(message)
                    .show();
        });

    }

    /**
     * The ViewModel is scoped to this fragment, while the observer uses the view lifecycle, so
     * updates stop when the view goes away. Each emission fills the price, names and comment, then
     * picks one of three date modes: a date fixed by the coupon, a flexible contract with a
     * picker, or no date controls.
     */
    private void bindContract() {
        CouponViewModel cashViewModel
                = new ViewModelProvider(this).get(CouponViewModel.class);
        cashViewModel.fetchContract(contractId).observe(getViewLifecycleOwner(), contractFromLive -> {
            if (views == null) {
                return;
            }
            contract = contractFromLive;
            if (contract == null) {
                return;
            }
            views.setPriceText(ContractAdapter.getPriceDisplay(contract, getContext()));
            views.planDescription.setText(ContractAdapter.getCleanPredefinedName(contract, getContext()));
            views.planTitle.setText(new ContractNameFormatter(getContext()).getCreditContractName(contract, null));
            views.planExtra.setText(ContractAdapter.getComment(contract, getContext()));


            // The status is built from the card, the predefined contract id and the ettb id. It
            // supplies the card's contracts that overlap this one and the first valid start date.
            final boolean hasStarDate = codeCoupon != null && codeCoupon.contractStartDate != null;
            ContractStatusBuilder.ContractStatus contractStatus =
                    new ContractStatusBuilder(card,
                            contract.getPredefinedContract().getId(),
                            contract.getEttb_id()).buildStatus();
            // A coupon date shows the label without the picker button, and startDate copies the
            // seeded start time, so a later picker would use it as its minimum.
            if (hasStarDate) {
                views.selectDateAction.setVisibility(View.GONE);
                views.selectDateText.setVisibility(View.VISIBLE);
                setStartDate(buyProcess.startTime);
                startDate = new Date(buyProcess.startTime);
                if (contractStatus.hasContracts()) {
                    showValidContracts(contractStatus.matchingContracts, contractStatus.otherContracts);
                }
            } else if (RKParser.isFlexable(contract.getEtta_id(), contract.getEttb_id())) {
                views.planExtra.setVisibility(View.GONE);
                if (!contractStatus.hasValidDate()) {

                    // date not available
                    SdkLog.warn(TAG, "showContractDatePicker:suggested date not available");
                    new AlertDialogHelper(getActivity())
                            .showCannotChooseDateAlert((source, which) -> {
                                if (which == 8) {
                                    getParentFragmentManager().popBackStack();
                                }
                            });
                    return;
                }
                // The valid date becomes both the picker minimum and the current start time.
                // setStartDate already refreshes the label, so the next call repeats that work.
                startDate = contractStatus.validDate;
                setStartDate(startDate.getTime());
                updateStartDateLabel();
                views.showDateControls();

                if (contractStatus.hasContracts()) {
                    showValidContracts(contractStatus.matchingContracts, contractStatus.otherContracts);
                }
            } else {
                views.hideDateControls();
            }


            // showContractDatePicker returns early when the coupon fixes the date, so the popup
            // appears only for monthly contracts whose start is still open.
            if (RKParser.isMonthlyContract(contract.getEtta_id(), contract.getEttb_id())) {
                // force a popup with valid date
                showContractDatePicker();
            }

        });


    }


    /**
     * Updates the labels related to contract start date
     */
    private void updateStartDateLabel() {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        Calendar calNow = Calendar.getInstance();
        // calNow is shifted forward by the local zone offset and then read in UTC, so its fields
        // give local wall-clock time. For example, 23:30 local in UTC+2 is 21:30 UTC, and after
        // adding two hours the UTC fields read 23:30.
        calNow.add(Calendar.MILLISECOND, calNow.getTimeZone().getOffset(calNow.getTimeInMillis()));
        calNow.setTimeZone(tz);
        Calendar calSelectedDate = Calendar.getInstance();
        calSelectedDate.setTimeZone(tz);

        // The start time is read in UTC to match how the picker and onCreate encode it.
        calSelectedDate.setTimeInMillis(buyProcess.startTime);
        views.selectDateText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.rk_black, null));
        // default color
        if (calNow.get(Calendar.DAY_OF_YEAR) == calSelectedDate.get(Calendar.DAY_OF_YEAR)) {
            views.selectDateText.setText(R.string.contract_start_date_today);
            views.planExtra.setText(R.string.contract_start_date_today);
            SdkLog.verbose(TAG, "calNow.get(Calendar.HOUR_OF_DAY)" + calNow.get(Calendar.HOUR_OF_DAY));

            // From the repository's same-day cutoff hour onward, the "today" label turns red. The
            // black set above resets the color on every call.
            if (calNow.get(Calendar.HOUR_OF_DAY) >= getRepository().getSameDayCutoffHour()) {
                views.selectDateText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.rk_red, null));
            }

        } else {
            // Other days are shown with the dd.MM pattern, for example "05.03" inside the format
            // string.
            final String datePickerString = getString(R.string.contract_start_date_format,
                    dateFormat.format(buyProcess.startTime));
            views.selectDateText.setText(datePickerString);
            views.planExtra.setText(datePickerString);
        }
    }

    /**
     * Dispatches on the clicked view id. Every listener is wired in ContractDetailsViews.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.extra_info_action) {
            openExtraInfo();
        } else if (v.getId() == R.id.purchase_action) {
            // The purchase goes through BuyProcess, which may stop it before any request is sent.
            buyProcess.proceed();
        } else if (v.getId() == R.id.action_map) {
            if (contract == null) {
                SdkLog.warn(TAG, "contract == null");
                return;
            }
            PredefinedContractI predefinedContract = contract.getPredefinedContract();
            if (predefinedContract == null) {
                SdkLog.warn(TAG, "predefinedContract == null");
                return;
            }
            // The map shows the areas of the predefined contract, so both the contract and its
            // predefined part must be present.
            ScreenNavigator navigator = new ScreenNavigator(getParentFragmentManager());
            navigator.showContractAreas(predefinedContract.getId());

        } else if (v.getId() == R.id.contract_details_select_date_action) {
            showContractDatePicker();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The card and coupon are read once here. Later screens that change the repository
        // selection do not update this fragment.
        card = getRepository().getHRavkavCard();
        codeCoupon = getCouponRepository().getSelectedCoupon();
        if (codeCoupon == null) {
            SdkLog.warn(TAG, "codeCoupon == null");
        } else {
            // The id goes through text and back to an int, so parseInt throws if the value is not
            // an int, for example one beyond int range.
            String sCashId = String.valueOf(codeCoupon.contractId);
            contractId = Integer.parseInt(sCashId);
        }
        dateFormat = new SimpleDateFormat("dd.MM", Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        buyProcess = new BuyProcess();
        if (codeCoupon != null && codeCoupon.contractStartDate != null) {
            // Shifting the coupon date forward by the device zone offset at that moment makes its
            // local wall-clock time appear in UTC fields. For example, local midnight 1 May in
            // UTC+3 is 21:00 UTC on 30 April; adding three hours gives 1 May 00:00 UTC.
            Calendar calStartWithTZ = Calendar.getInstance();
            calStartWithTZ.setTime(codeCoupon.contractStartDate);
            calStartWithTZ.add(Calendar.MILLISECOND, calStartWithTZ.getTimeZone().getOffset(codeCoupon.contractStartDate.getTime()));
            buyProcess.startTime = calStartWithTZ.getTimeInMillis();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // When the coupon fixes the date, the picker button is hidden from the start.
        View view = inflater.inflate(R.layout.horksdk_code_coupon_checkout, container, false);
        views = new ContractDetailsViews(view, this);
        if (codeCoupon != null && codeCoupon.contractStartDate != null) {
            views.selectDateAction.setVisibility(View.GONE);
        }
        if (getActivity() != null) {
            getActivity().setTitle(R.string.rk_contract_info);
        }


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clearing the contract makes the BuyProcess checks and the map action stop if any
        // callback still arrives.
        contract = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The progress dialog is dismissed before the views are dropped. Callbacks check views for
        // null after this point.
        if (views.progressDialog != null) {
            views.progressDialog.dismiss();
        }
        views = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The contract is bound only once the view exists, because bindContract observes with the
        // view lifecycle owner.
        bindContract();
    }

    DataRepository getRepository() {
        return SdkManager.getInstance().getDataRepository();
    }

    /**
     * Stores the start time and refreshes the labels. views must be non-null, since
     * updateStartDateLabel writes to them.
     */
    void setStartDate(long startTime) {
        buyProcess.startTime = startTime;
        updateStartDateLabel();
    }

    private CouponRepository getCouponRepository() {
        DataRepository repository = getRepository();
        return repository.getCouponRepository();
    }

    /**
     * Receives UTC midnight of the picked day. The card status decides whether that date is
     * allowed. If it is refused, an alert is shown and the picker reopens only when the alert
     * reports which 8. An accepted date becomes the start time, and the comment line is recomputed
     * for it. startDate, the picker minimum, is left unchanged.
     */
    @Override
    public void onStartDateSelected(long selectedDate) {

        ContractStatusBuilder contractStatus =
                new ContractStatusBuilder(
                        card,
                        contract.getPredefinedContract().getId(),
                        contract.getEttb_id());
        boolean isDateAvailable = contractStatus.isDateAvailable(selectedDate);
        if (!isDateAvailable) {
            new AlertDialogHelper(getActivity())
                    .showInvalidDateAlert((source, which) -> {
                        if (which == 8) {
                            showContractDatePicker();
                        }
                    });
            return;
        }
        if (buyProcess == null) {
            buyProcess = new BuyProcess();
        }
        setStartDate(selectedDate);
        views.planExtra.setText(ContractAdapter.getComment(contract, getContext(), selectedDate));
    }



    private void openPaymentScreen() {
        new ScreenNavigator(getParentFragmentManager()).showCardWriteStep();
    }

    /**
     * Lists the periodic contracts already on the card that overlap the selected contract.
     */
    private void showValidContracts(ArrayList<TransferContract> matchingContracts,
                                    ArrayList<TransferContract> otherContracts) {
        getRepository().getPredefinedContracts().observe(getViewLifecycleOwner(), shareCodes -> {
            StringBuilder builder = new StringBuilder();
            if (matchingContracts != null) {
                for (TransferContract transferContract : matchingContracts) {
                    String contractName = transferContract.getContractName(getContext());
                    String identical = getString(R.string.horksdk_identical);
                    String endDate = formatEndDate(transferContract.endDate);
                    if (builder.length() > 0) {
                        builder.append("\n");
                    }
                    builder.append(getString(R.string.horksdk_already_have_peroid_valid_contract, identical,
                            contractName, endDate));
                }
            }
            if (otherContracts != null) {
                for (TransferContract transferContract : otherContracts) {
                    String contractName = transferContract.getContractName(getContext());
                    String shareCodeName = findShareCodeName(shareCodes, transferContract.shareCode);
                    if (shareCodeName == null) {
                        shareCodeName = String.valueOf(transferContract.shareCode);
                    }
                    String endDate = formatEndDate(transferContract.endDate);
                    if (builder.length() > 0) {
                        builder.append("\n");
                    }
                    builder.append(getString(R.string.horksdk_already_have_peroid_valid_contract, shareCodeName,
                            contractName, endDate));
                }
            }
            views.validPeriodicContracts.setText(builder.toString());
            views.validPeriodicContracts.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Returns an empty string for null. Otherwise it returns a short date in the default locale,
     * read in UTC like the other dates here.
     */
    private String formatEndDate(Long endDate) {
        if (endDate == null) {
            return "";
        }
        TimeZone tz = TimeZone.getTimeZone("UTC");
        DateFormat dateInstance = DateFormat.getDateInstance(DateFormat.SHORT);
        dateInstance.setTimeZone(tz);
        return dateInstance.format(endDate);
    }

    /**
     * Returns the name of the first entry whose contractId equals the share code, or null when
     * none matches.
     */
    private String findShareCodeName(List<PredefinedContract> shareCodes, int shareCode) {
        for (PredefinedContract shareCodeEntity : shareCodes) {
            if (shareCodeEntity.contractId == shareCode) {
                return shareCodeEntity.getName();
            }
        }
        return null;
    }

    /**
     * Looks up every view once per inflation and routes clicks on extra info, purchase, map and
     * date selection to the fragment. progressDialog is set by the download and purchase flows and
     * dismissed in onDestroyView.
     */
    static class ContractDetailsViews {

        private final TextView planTitle;
        private final TextView planDescription;
        private final TextView planExtra;
        private final TextView planPrice;
        View extraInfoAction;
        private View payWithCouponAction;
        private ProgressDialog progressDialog;
        private View selectDateAction;
        private TextView needMoreMoneyText;
        private TextView selectDateText;
        private View progressBar;

        private TextView validPeriodicContracts;

        public ContractDetailsViews(View root, View.OnClickListener onClickListener) {
            extraInfoAction = root.findViewById(R.id.extra_info_action);
            payWithCouponAction = root.findViewById(R.id.pay_with_coupon_action);
            needMoreMoneyText = root.findViewById(R.id.need_more_money);
            extraInfoAction.setOnClickListener(onClickListener);
            root.findViewById(R.id.purchase_action).setOnClickListener(onClickListener);
            root.findViewById(R.id.action_map).setOnClickListener(onClickListener);
            selectDateAction = root.findViewById(R.id.contract_details_select_date_action);
            selectDateAction.setOnClickListener(onClickListener);
            planTitle = root.findViewById(R.id.plan_title);
            planDescription = root.findViewById(R.id.plan_description);
            planExtra = root.findViewById(R.id.plan_extra);
            planPrice = root.findViewById(R.id.plan_price);
            selectDateText = root.findViewById(R.id.contract_details_select_date_text);
            progressBar = root.findViewById(R.id.progress_bar);
            validPeriodicContracts = root.findViewById(R.id.validPeriodicContracts);
        }

        public void showProgress() {
            progressBar.setVisibility(View.VISIBLE);
        }

        public void showDateControls() {
            selectDateAction.setVisibility(View.VISIBLE);
            selectDateText.setVisibility(View.VISIBLE);
        }

        public void setPriceText(String text) {
            planPrice.setText(text);
        }

        public void hideDateControls() {
            selectDateAction.setVisibility(View.GONE);
            selectDateText.setVisibility(View.GONE);
        }

    }

    /**
     * Holds the selected start time and drives the purchase flow.
     */
    class BuyProcess {

        /**
         * Milliseconds of the chosen start. It is seeded from the coupon, the card's valid date or
         * the picker; values below 1 mean no start has been chosen.
         */
        private long startTime = 0;

        /**
         * @return true if the contract needs a start time
         */
        private boolean needsStartTime() {
            // Only flexible contracts need a start time, and only while none is set. Without a
            // contract the answer is false.
            if (contract != null) {
                return RKParser.isFlexable(contract.getEtta_id(), contract.getEttb_id())
                        && startTime < 1;
            }
            SdkLog.warn("BuyProcess", "needStartTime mContract == null");
            return false;
        }

        /**
         * Checks the card and the start date, then starts the purchase
         */
        public void proceed() {
            if (contract == null) {
                SdkLog.warn("BuyProcess", "next mContract == null");
                return;
            }

            // With eight or more active contracts, the purchase is blocked unless the contract's
            // etta id is 6 and the card has stored value. For example, eight contracts and an etta
            // id of 5 show the warning.
            if (card.getActiveContractsSize() >= 8
                    && (contract.getEtta_id() != 6
                    || !RKParser.hasStoredValue(card))) {
                // not allowed
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.rk_alert_warning_too_many_contracts_title)
                        .setMessage(R.string.rk_alert_warning_too_many_contracts_messasge)
                        .setPositiveButton(R.string.rk_ok,
                                (dialog, which) -> {
                                })
                        .show();
                return;
            }

            // A flexible contract with no start time stops here without a message, so the date
            // must come from the picker first.
            if (needsStartTime() && !hasStartTime()) {
                SdkLog.warn("BuyProcess", "no start date");
                return;
            }

            purchaseContract();
        }

        private boolean hasStartTime() {
            return startTime > 0;
        }
    }
}
