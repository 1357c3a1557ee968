/*
 * Runs a settings drawer for point-of-sale devices: it binds the layout, sends clicks and switch
 * changes to the SDK repository or to new activities, and copies kiosk and flag data from view
 * models into the views. A DeviceHolder built in onCreate keeps the hardware wrappers for the
 * fragment's whole life, while binding exists only between onViewCreated and onDestroyView.
 * onViewCreated attaches the listeners, then onActivityCreated fills in the version and profile
 * switch and starts the LiveData subscriptions. These subscriptions use the view lifecycle, so
 * they stop before binding is cleared. Two switches are updated from LiveData with their listener
 * detached, so those updates are not written back to the repository.
 */
package co.evmetec.sdk.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ConfigurationCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import co.evmetec.sdk.ActivityHelper;
import co.evmetec.sdk.CurrencyFormatter;
import co.evmetec.sdk.DeviceHolderBase;
import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.activity.FinePaymentActivity;
import co.evmetec.sdk.activity.POSPurchaseHistoryActivity;
import co.evmetec.sdk.activity.POSSettingsActivity;
import co.evmetec.sdk.activity.SaleAdditionalItemsActivity;
import co.evmetec.sdk.database.entity.RemoteSettingsEntity;
import co.evmetec.sdk.databinding.SettingsBinding;
import co.evmetec.sdk.poswrapper.pax.PaxPOSWrapperAbs;
import co.evmetec.sdk.poswrapper.pax.PaxPOSWrapperBuilder;
import co.evmetec.sdk.poswrapper.sunmi.SunmiPOSWrapperBuilder;
import co.evmetec.sdk.poswrapper.topwise.BluePOSWrapperAbs;
import co.evmetec.sdk.poswrapper.topwise.BluePOSWrapperFactory;
import co.evmetec.sdk.poswrapper.topwise.IntCallback;
import co.evmetec.sdk.poswrapper.urovo.UrovoPOSWrapperAbs;
import co.evmetec.sdk.poswrapper.urovo.UrovoPOSWrapperBuilder;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.repo.SdkRepository;
import co.evmetec.sdk.ui.common.HOCrashManager;
import co.evmetec.sdk.viewmodel.KioskViewModel;
import co.evmetec.sdk.viewmodel.RemoteSettingsViewModel;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

public class POSDrawerFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "DrawerFragment";
    private static final String ORDER_RAVKAV_URL = "https://cards.example/ravkav";
    /**
     * Holds the view binding; it is set in onViewCreated and nulled in onDestroyView, so it may
     * only be used while the view exists.
     */
    private SettingsBinding binding;

    private WeakReference<DrawerLayout> drawerLayoutWeakReference;
    /**
     * Created in onCreate and nulled in onDestroy, so it outlives the view and keeps the wrappers
     * across view recreation.
     */
    private DeviceHolder deviceHolder;
    /**
     * Positions in the language spinner's adapter that getSelectSpinnerPosition returns.
     */
    private static final int SPINNER_SELECTION_HEBREW = 0;
    private static final int SPINNER_SELECTION_ENGLISH = 1;

    public POSDrawerFragment(){
        // Passing the layout to the Fragment constructor lets the default onCreateView inflate it;
        // onViewCreated then binds it.
        super(R.layout.pos_drawer);
    }

    private void askSignOut(){
        ActivityHelper.showSignOutDialog(getActivity(), getRepository().getUserIdentifier());
    }
    public static POSDrawerFragment newInstance() {
        // The arguments bundle is empty, so the fragment reads no arguments.
        Bundle bundle = new Bundle();
        POSDrawerFragment instance = new POSDrawerFragment();
        instance.setArguments(bundle);
        return instance;
    }
    
    private void onProfileCheckChanged(CompoundButton compoundButton, boolean b) {
        // The new state is stored first, then pushed to the card fragments that are currently
        // shown.
        getPosRepository().setDebugMode(b);
        // Notify visible card content fragments to show / hide the profile button.
        if (getActivity() != null) {
            getParentFragmentManager().getFragments().forEach(fragment -> {
                if (fragment.isVisible() && fragment instanceof RKCardContentFragment) {
                    ((RKCardContentFragment)fragment).toggleProfileButton(b);
                }
            });
        }
    }


    private void orderRavkavCardClicked(View view){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ORDER_RAVKAV_URL));
        // resolveActivity returns null when no installed app handles the view intent; checking it
        // avoids ActivityNotFoundException from startActivity and only logs in that case.
        if (browserIntent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivity(browserIntent);
        }else{
            SdkLog.debug(TAG, "orderRavkavCardClicked - No Intent available to handle action");
        }
    }

    private void printFineSummary(){
        if (getActivity()== null) {
            SdkLog.error(TAG, "printFineSummary:getActivity() == null");
            return;
        }
        // Observes with the fragment's own lifecycle, not the view's. Each non-null list of pairs
        // that is emitted is passed to every wrapper through distributeFineSummary.
        getRepository().getFineSummary(getContext()).observe(this, odaList -> {
            if (odaList != null) {
                deviceHolder.distributeFineSummary(odaList);
            }
        });
    }

    private void saleAdditionalItems(){
        Intent intent = new Intent(getContext(), SaleAdditionalItemsActivity.class);
        startActivity(intent);
    }


    private void settingsClicked(View view){
        Intent intent = new Intent(getContext(), POSSettingsActivity.class);
        startActivity(intent);
    }

    private void showCashCodeDeactivationAlert() {
        CashCodeValidationFragment controller = new CashCodeValidationFragment();
        // Shows the cash-code dialog under a fixed tag in the parent fragment manager;
        // onCheckedChanged has already put the switch back on before this is called.
        controller.show(getParentFragmentManager(), "CashCodeValidationDF1");

        SdkLog.verbose(TAG, "showCashCodeDeactivationAlert:Not implemented");
    }


    private void startActivityFinePayment(){
        Intent intent = new Intent(getContext(), FinePaymentActivity.class);
        startActivity(intent);
    }

    private void startActivityPurchaseHistory(){
        Intent intent = new Intent(getContext(), POSPurchaseHistoryActivity.class);
        startActivity(intent);
    }

    private void subscribeKioskData() {
        // The view model is scoped to this fragment, so it survives view recreation, while every
        // observer below is tied to the view lifecycle.
        KioskViewModel viewModel = new ViewModelProvider(this).get(KioskViewModel.class);
        viewModel.getKiosk().observe(getViewLifecycleOwner(), kiosk -> {
            if (kiosk != null) {
                if (kiosk.getBudget() != null) {
                    // The budget is always formatted as ILS; when the budget is null the previous
                    // text stays.
                    binding.sideStoredValue.setText(CurrencyFormatter.formatCurrency(kiosk.getBudget(), "ILS"));
                }
                binding.sideStoredValue.setEnabled(kiosk.isCashActive());
                binding.posName.setText(kiosk.getPosName());
                // One flag controls three views: when fine payment is supported, fine payment,
                // fine summary and additional items are shown, otherwise all three are gone.
                binding.actionFinePayment.setVisibility(kiosk.getIsFinePaymentSupported() ? View.VISIBLE : View.GONE);
                binding.actionFineSummary.setVisibility(kiosk.getIsFinePaymentSupported() ? View.VISIBLE : View.GONE);
                binding.actionAdditionalItems.getRoot().setVisibility(!kiosk.getIsFinePaymentSupported() ? View.GONE : View.VISIBLE);
            }
        });
        // The bar-code and student-renew switches keep their listener while being set, so a value
        // that differs from the switch state also reaches onCheckedChanged and its repository
        // setter.
        viewModel.getFlagI().observe(getViewLifecycleOwner(), flag -> {
            if (flag != null) {
                binding.barCodeSwitch.setChecked(flag);
            }
        });
        viewModel.getFlagJ().observe(getViewLifecycleOwner(), flag -> {
            if (flag != null) {
                binding.studentRenewSwitch.setChecked(flag);
            }
        });
        viewModel.getFlagV().observe(getViewLifecycleOwner(), flag -> {
            if (flag != null) {
                // detach the listener so setting the value does not trigger onCheckedChanged
                binding.cashCodeSwitch.setOnCheckedChangeListener(null);
                binding.cashCodeSwitch.setChecked(flag);
                binding.cashCodeSwitch.setOnCheckedChangeListener(this);
            }
        });
        // The callback gets an int from the hardware version listener and uses it as the id of the
        // flag to observe. Each call adds another observer for the emv switch.
        deviceHolder.sendTopwiseRequest(i -> viewModel.getFlagById(i).observe(getViewLifecycleOwner(), flag -> {
            if (flag != null) {
                // detach the listener so setting the value does not trigger onCheckedChanged
                binding.emvSwitch.setOnCheckedChangeListener(null);
                binding.emvSwitch.setChecked(flag);
                binding.emvSwitch.setOnCheckedChangeListener(this);
            }
        }));
    }

    private void subscribeSettings() {
        RemoteSettingsViewModel viewModel = new ViewModelProvider(this).get(RemoteSettingsViewModel.class);
        viewModel.getRemoteSettings().observe(getViewLifecycleOwner(),(RemoteSettingsEntity remoteSettingsEntity)->
        {
           // Only logs when no settings are stored; no view depends on this value here.
           if (remoteSettingsEntity == null)
               SdkLog.error(TAG,"remoteSettingsEntity == null");
        });
    }

    private void testPrint(){
        deviceHolder.printTestPage();
    }

    SdkRepository getPosRepository() {
        // Returns null when there is no data repository, so no settings repository can be reached.
        return getRepository() == null ? null : getRepository().getSettingsRepo();
    }

    DataRepository getRepository(){
        return SdkManager.getInstance().getDataRepository();
    }

    int getSelectSpinnerPosition() {
        // Only the first locale in the configuration is used. For example, "iw" gives 0, "en"
        // gives 1, and any other language, such as "fr", also falls back to 1.
        final Locale currentLocale = ConfigurationCompat.getLocales(getResources().getConfiguration()).get(0);
        if (currentLocale.getLanguage().equals("iw"))
            return SPINNER_SELECTION_HEBREW;
        else if (currentLocale.getLanguage().equals("en"))
            return SPINNER_SELECTION_ENGLISH;
        return SPINNER_SELECTION_ENGLISH;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onViewCreated, so binding and the switch listeners are already in place here.
        super.onActivityCreated(savedInstanceState);

        SdkLog.verbose(TAG, "getPackageName:"+getContext().getPackageName());
        try {
            PackageManager packageManager = getContext().getPackageManager();
            // Reads the host app's version name from its own package. If the lookup fails the
            // warning is logged and the version text is left as it was.
            String versionName = packageManager.getPackageInfo(getContext().getPackageName(), 0).versionName;

            binding.version.setText(getString(R.string.rk_side_menu_version_format,versionName));
        } catch (PackageManager.NameNotFoundException e) {
            SdkLog.warn(TAG,e);
        }
        // onProfileCheckChanged is already attached, so if the stored value differs from the
        // switch this call also runs it and passes the value to setDebugMode.
        binding.profilesSwitch.setChecked(getPosRepository().isOnline());
        subscribeSettings();
        subscribeKioskData();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Dispatches on the switch's view id. Each branch writes the new state to one repository
        // setting.
        int id = compoundButton.getId();
         if (id == R.id.barCodeSwitch) {
            getPosRepository().setVerbose(b);
        } else if (id == R.id.studentRenewSwitch) {
            getPosRepository().setNotificationsEnabled(b);
        } else if (id == R.id.cashCodeSwitch) {
            // Turning the switch off is undone at once and the alert is shown instead. The listener
            // is detached meanwhile, so setChecked(true) does not re-enter this method.
            if (!b) {
                compoundButton.setOnCheckedChangeListener(null);
                compoundButton.setChecked(true);
                compoundButton.setOnCheckedChangeListener(this);
                showCashCodeDeactivationAlert();
            } else {
                // Turning the cash-code switch on clears the repository cache.
                getPosRepository().clearCache();
            }
        } else if (id == R.id.emvSwitch) {
            // For the emv switch the checked state is passed straight through as the offline-mode
            // value.
            getPosRepository().setOfflineMode(b);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id to the matching private action.
        int id = view.getId();
         if (id == R.id.test_print_container) {
            testPrint();
        } else if (id == R.id.action_purchase_history) {
            startActivityPurchaseHistory();
        } else if (id == R.id.action_fine_payment) {
            startActivityFinePayment();
        } else if (id == R.id.action_fine_summary) {
            printFineSummary();
        } else if (id == R.id.action_additional_items) {
            saleAdditionalItems();
        } else if (id == R.id.signout) {
            askSignOut();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The wrappers are set up before any view exists, and each setup method registers its
        // wrapper on this fragment's lifecycle.
        deviceHolder = new DeviceHolder();
        deviceHolder.setupWrappers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropped here because it lives for the fragment, not for the view.
        deviceHolder = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the destroyed view hierarchy is not kept alive; the LiveData observers have
        // already stopped with the view lifecycle.
        binding = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding = SettingsBinding.bind(view);
        binding.sideLanguage.setOnClickListener(this);
        binding.testPrintContainer.getRoot().setOnClickListener(this);
        binding.actionPurchaseHistory.setOnClickListener(this);
        binding.actionFinePayment.setOnClickListener(this);
        binding.actionFineSummary.setOnClickListener(this);
        // The settings row uses a method reference, not the shared onClick, and so do the
        // order-card row and the profiles switch.
        binding.settingsAction.getRoot().setOnClickListener(this::settingsClicked);
        // These rows are looked up by id on the root view instead of through the binding, and they
        // still share onClick.
        view.findViewById(R.id.action_additional_items).setOnClickListener(this);
        view.findViewById(R.id.signout).setOnClickListener(this);
        view.findViewById(R.id.action_order_ravkav_card).setOnClickListener(this::orderRavkavCardClicked);

        // The bar-code switch and the test-print row are only shown in test mode.
        if (getRepository().isTestModeEnabled()){
            binding.barCodeSwitchContainer.setVisibility(View.VISIBLE);
            binding.testPrintContainer.getRoot().setVisibility(View.VISIBLE);
        }
        else{
            binding.barCodeSwitchContainer.setVisibility(View.GONE);
            binding.testPrintContainer.getRoot().setVisibility(View.GONE);
        }

        // The emv switch is only shown on devices that BluePOSWrapperAbs detects as its own type.
        if (BluePOSWrapperAbs.isTopwiseDevice()) {
            binding.emvSwitchContainer.setVisibility(View.VISIBLE);
        }
        else
            binding.emvSwitchContainer.setVisibility(View.GONE);

        binding.version.setOnClickListener(this);
        binding.barCodeSwitch.setOnCheckedChangeListener(this);
        binding.studentRenewSwitch.setOnCheckedChangeListener(this);
        binding.cashCodeSwitch.setOnCheckedChangeListener(this);
        binding.emvSwitch.setOnCheckedChangeListener(this);
        binding.profilesSwitch.setOnCheckedChangeListener(this::onProfileCheckChanged);

        // Any exception from reading the user identifier is logged and sent to the crash manager,
        // and the phone field is then left empty so the view setup can go on.
        try {
            binding.sidePhoneNumber.setText(getRepository().getUserIdentifier());
        } catch (Exception e) {
            SdkLog.warn(TAG, e);
            HOCrashManager.getInstance().logException(e);
        }
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.language_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.languageSpinner.setAdapter(adapter);
        // The selection is based on the current locale and follows the order of positions defined
        // by the constants above.
        binding.languageSpinner.setSelection(getSelectSpinnerPosition());
    }

    public void setDrawerLayout(DrawerLayout drawerLayout) {
        // Kept as a weak reference so this fragment does not keep the drawer layout from being
        // released.
        drawerLayoutWeakReference = new WeakReference<>(drawerLayout);
    }

    /**
     * Builds the device wrappers and registers each one on the fragment lifecycle. Native NFC,
     * Zaldalio and USB NFC get no wrapper here.
     */
    private class DeviceHolder extends DeviceHolderBase {
        @Override
        protected void setupTopwisePos() {
            // Each setup method builds its wrapper with the fragment's context, registers it as an
            // observer of the fragment lifecycle, and stores it in the matching base-class field.
            BluePOSWrapperAbs bluePOSWrapperAbs = new BluePOSWrapperFactory().build(getContext());
            getLifecycle().addObserver(bluePOSWrapperAbs);
            topwisePosWrapper = bluePOSWrapperAbs;
        }
        @Override
        protected void setupPax() {
            PaxPOSWrapperAbs pW = new PaxPOSWrapperBuilder().build(getContext());
            getLifecycle().addObserver(pW);
            paxPosWrapper = pW;
        }

        @Override
        protected void setupSunmi() {
            // The field is assigned first and then registered, which has the same effect as the
            // order used in the other setup methods.
            sunmiPosWrapper = new SunmiPOSWrapperBuilder().build(getContext());
            getLifecycle().addObserver(sunmiPosWrapper);
        }

        @Override
        protected void setupNativeNfc() {
        }

        @Override
        protected void setupZaldalio() {
        }

        @Override
        protected void setupUsbNfc() {

        }

        @Override
        protected void setupUrovo() {
            UrovoPOSWrapperAbs pW = new UrovoPOSWrapperBuilder().build(getContext());
            getLifecycle().addObserver(pW);
            urovoPosWrapper = pW;
        }

        /**
         * Calls onFinished on each wrapper field that is not null, in a fixed order; a field whose
         * setup left it null is skipped.
         */
        public void printTestPage() {
            if (topwisePosWrapper != null) {
                topwisePosWrapper.onFinished();
            }
            if (sunmiPosWrapper != null) {
                sunmiPosWrapper.onFinished();
            }
            if (paxPosWrapper != null) {
                paxPosWrapper.onFinished();
            }
            if (urovoPosWrapper != null) {
                urovoPosWrapper.onFinished();
            }
        }

        /**
         * Passes the same list of pairs to each wrapper field that is not null, in the same order
         * as printTestPage.
         */
        public void distributeFineSummary(List<Pair<String, String>> stringList) {
            if (topwisePosWrapper != null) {
                topwisePosWrapper.onExtrasDone(stringList);
            }
            if (sunmiPosWrapper != null) {
                sunmiPosWrapper.onExtrasDone(stringList);
            }
            if (paxPosWrapper != null) {
                paxPosWrapper.onExtrasDone(stringList);
            }
            if (urovoPosWrapper != null) {
                urovoPosWrapper.onExtrasDone(stringList);
            }
        }

        public void sendTopwiseRequest(IntCallback intCallback) {
            // Registers the callback as the hardware version listener; subscribeKioskData passes
            // one that subscribes to the emv flag with the int it receives.
            topwisePosWrapper.setHardwareVersionListener(intCallback);
        }
    }
}
