/*
 * Drives the POS home screen: it builds a view holder, wires the auto-update prompts and the
 * kiosk-dependent purchase button, and creates a DeviceHolder whose vendor wrappers report reading
 * progress, card presence and read results back to the activity. Read results flow into
 * startRavkavActivity, which validates the card and opens POSRKActivity or, for a blocked card,
 * shows a blocked notice whose behaviour depends on the reader id. The icBlocked flag links a
 * reader-1 block to the later card-removal or resume event that clears it. mViewHolder and
 * deviceHolder are nulled in onDestroy, so showReading, icCardChange and the blocked-card path
 * check them before use.
 */
package co.evmetec.sdk.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;

import co.evmetec.ravkavlib.core.rav_kav_objects.RavKavObject;
import co.evmetec.sdk.ActivityHelper;
import co.evmetec.sdk.DeviceHolderBase;
import co.evmetec.sdk.FeatureFlags;
import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.fragment.POSDrawerFragment;
import co.evmetec.sdk.hravkav.HONativeNFCWrapper;
import co.evmetec.sdk.hravkav.HOUSBNFCWrapper;
import co.evmetec.sdk.hravkav.ZaldalioWrapper;
import co.evmetec.sdk.hravkav.RKParser;
import co.evmetec.sdk.poswrapper.pax.PaxPOSWrapperAbs;
import co.evmetec.sdk.poswrapper.pax.PaxPOSWrapperBuilder;
import co.evmetec.sdk.poswrapper.sunmi.SunmiPOSWrapperAbs;
import co.evmetec.sdk.poswrapper.sunmi.SunmiPOSWrapperBuilder;
import co.evmetec.sdk.poswrapper.topwise.BluePOSWrapperAbs;
import co.evmetec.sdk.poswrapper.topwise.BluePOSWrapperFactory;
import co.evmetec.sdk.poswrapper.urovo.UrovoPOSWrapperAbs;
import co.evmetec.sdk.poswrapper.urovo.UrovoPOSWrapperBuilder;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.update.AutoUpdateManager;
import co.evmetec.sdk.viewmodel.KioskViewModel;

import java.util.ArrayList;

    public class POSMainActivity extends AppCompatActivity {

        private static final String TAG = "POSMainActivity";

        private AutoUpdateManager autoUpdateManager;
        private MainViewHolder mViewHolder;
        /**
         * Set only when reader 1 reports a blocked card; cleared in onResume and in icCardChange
         * on card removal, each time together with hiding the notice.
         */
        private boolean icBlocked;
        /**
         * Created in onCreate after mViewHolder because its callbacks update views; set to null in
         * onDestroy.
         */
        private DeviceHolder deviceHolder;


    /**
     * Looks up every view once in its constructor, so it must be built after setContentView;
     * otherwise the lookups return null and the call on ravkavBlockedContainer throws.
     */
    private static class MainViewHolder {
            private final DrawerLayout drawerLayout;
            public TextView updateText;
            public View updateContainer;
            public View confirmUpdateButton;

            private View cancelUpdateButton;
            private ObjectAnimator ravkavBlockedAnimator;
            private View arrowToIcCardView;
            private View ravkavBlockedContainer;
            private Toolbar toolbar;
            private View chargeRavpassContainer;
            private View progressView;
            private TextView updateProgressText;

            MainViewHolder(Activity activity) {
                toolbar = activity.findViewById(R.id.hotoolbar);
                drawerLayout = activity.findViewById(R.id.sideDrawer);
                progressView = activity.findViewById(R.id.progress);
                arrowToIcCardView = activity.findViewById(R.id.arrow_to_ic_card);
                ravkavBlockedContainer = activity.findViewById(R.id.ravkav_blocked_container);
                // Fades alpha 1 to 0.8 to 0 over 1000 * 5 = 5000 ms, so the animated notice
                // disappears by fading while its visibility stays VISIBLE.
                ravkavBlockedAnimator = ObjectAnimator.ofFloat(ravkavBlockedContainer, View.ALPHA, 1f, .8F, 0f);
                ravkavBlockedAnimator.setDuration(1000 * 5);
                // Starts hidden whatever the layout declares, so the notice only appears after a
                // blocked card.
                ravkavBlockedContainer.setVisibility(View.INVISIBLE);
                updateContainer = activity.findViewById(R.id.update_container);
                updateText = activity.findViewById(R.id.update_text);
                confirmUpdateButton = activity.findViewById(R.id.action_confirm_update);
                cancelUpdateButton = activity.findViewById(R.id.action_cancel);
                chargeRavpassContainer = activity.findViewById(R.id.charge_with_to_ravpass_container);
                updateProgressText = activity.findViewById(R.id.update_progress_text);
            }

   public void hideRavkavBlocked() {
                ravkavBlockedContainer.setVisibility(View.INVISIBLE);
            }

            public void showRavkavBlockedAnimated() {
                ravkavBlockedContainer.setVisibility(View.VISIBLE);
                ravkavBlockedAnimator.start();
            }

            /**
             * Shows only the arrow towards the IC card slot, not progressView; onCreate calls it
             * when the repository reports IC card support.
             */
            public void showProgress() {
                arrowToIcCardView.setVisibility(View.VISIBLE);
            }

            public void showRavkavBlocked() {
                ravkavBlockedContainer.setVisibility(View.VISIBLE);
                // Alpha is reset because an earlier animated run leaves the container at alpha 0,
                // which would make a VISIBLE notice invisible.
                ravkavBlockedContainer.setAlpha(1F);
            }
        }


        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Without a repository the activity closes at once; super.onCreate is still required,
            // since Android throws if it is skipped, and null drops saved state so no fragments
            // are restored.
            if (getRepository() == null) {
                super.onCreate(null);
                finish();
                return;
            }

            super.onCreate(savedInstanceState);
            setContentView(R.layout.pos_activity_main);
            autoUpdateManager = new AutoUpdateManager(this);
            // Registering the manager as a lifecycle observer lets it follow this activity's
            // start, stop and destroy events.
            getLifecycle().addObserver(autoUpdateManager);
            mViewHolder = new MainViewHolder(this);

            if (getRepository().isIcCardSupported()) {
                mViewHolder.showProgress();
            }

            // Confirm installs the pending update; cancel defers it and hides the prompt, so the
            // prompt only returns on a new state-4 update status.
            mViewHolder.confirmUpdateButton.setOnClickListener(v -> autoUpdateManager.installUpdate());
            mViewHolder.cancelUpdateButton.setOnClickListener(v -> {
                autoUpdateManager.installLater();
                mViewHolder.updateContainer.setVisibility(View.GONE);
            });
            mViewHolder.chargeRavpassContainer.setOnClickListener(v -> chargeRavpassCredit());

            setSupportActionBar(mViewHolder.toolbar);
            setupActionBar();
            mViewHolder.toolbar.setNavigationIcon(R.drawable.ic_settings_white_24dp);

            // The drawer fragment is optional; without it the drawer still opens from the home
            // button but nothing is bound to it.
            POSDrawerFragment drawerFragment = (POSDrawerFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.drawerFragment);
            if (drawerFragment != null) {
                drawerFragment.setDrawerLayout(mViewHolder.drawerLayout);
            }

            mViewHolder.toolbar.setNavigationIcon(R.drawable.ic_settings_white_24dp);
            // The installer set below forwards messages through deviceHolder, so the holder and
            // its wrappers are created first.
            deviceHolder = new DeviceHolder();
            deviceHolder.setupWrappers();

            autoUpdateManager.setInstaller(m -> deviceHolder.sendMessage(m));
            SdkLog.warn(TAG, Build.MANUFACTURER);
            ActivityHelper.observeShouldLogin(this);
            // Null statuses are ignored. The progress line is made visible first, and the check
            // after the switch hides it again whenever inProgress is false. For example, state 102
            // with inProgress false sets the no-update text and then hides it, while a state not
            // listed keeps the previous text visible as long as inProgress is true.
            autoUpdateManager.subscribe().observe(this, updateStatus -> {
                if (updateStatus == null) {
                    return;
                }

                SdkLog.debug(TAG, "checkForUpdates:" + updateStatus.state);
                // The version string is what gets formatted into the prompt and download
                // texts.
                String updateVersion = String.valueOf(updateStatus.updateVersion);
                mViewHolder.updateProgressText.setVisibility(View.VISIBLE);
                switch (updateStatus.state) {
                    case 1:
                        mViewHolder.updateProgressText.setText(R.string.rksdk_auto_update_check_available_update);
                        break;
                    case 4:
                        // State 4 swaps the progress line for the confirm/cancel prompt, filling
                        // the prompt text with the version.
                        mViewHolder.updateContainer.setVisibility(View.VISIBLE);
                        mViewHolder.updateProgressText.setVisibility(View.GONE);
                        String text = getString(R.string.rksdk_auto_update_text, updateVersion);
                        mViewHolder.updateText.setText(text);
                        break;
                    case 102:
                        mViewHolder.updateProgressText.setText(R.string.rksdk_auto_update_no_available_update);
                        break;
                    case 3:
                        mViewHolder.updateProgressText.setText(getString(R.string.rksdk_auto_update_downloading_update, updateVersion));
                        break;
                }
                // Runs after the switch so it overrides any visibility the case set.
                if (!updateStatus.inProgress) {
                    mViewHolder.updateProgressText.setVisibility(View.GONE);
                }
            });
            subscribeKiosk();
        }

        private void chargeRavpassCredit() {
            startActivity(new Intent(this, POSRPCreditCharge.class));
        }


        private DataRepository getRepository() {
            return SdkManager.getInstance().getDataRepository();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Late wrapper callbacks after destruction see null here and skip their view work.
            mViewHolder = null;
            deviceHolder = null;
        }
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();

            // The home button is the settings icon enabled in setupActionBar; it opens the side
            // drawer from the start edge.
            if (id == android.R.id.home) {
                mViewHolder.drawerLayout.openDrawer(Gravity.START);
                return true;
            }

            return super.onOptionsItemSelected(item);
        }

        @Override
        protected void onResume() {
            super.onResume();
            SdkLog.debug(TAG, "POSMainActivity:onResume");
            // Each resume clears a reader-1 block notice, resets the flag and calls stopWrappers
            // on every created wrapper before the push-flag check.
            if (icBlocked && mViewHolder != null) {
                mViewHolder.hideRavkavBlocked();
            }
            icBlocked = false;
            if (deviceHolder != null) {
                deviceHolder.stopWrappers();
            }
            mockReadRavkavIfSet();
        }

        /**
         * Sources that give no reader id use id 0, which falls into the default branch of the
         * blocked-card switch and shows the fading notice.
         */
        private void handleCardReadResults(ArrayList<RavKavObject> ravKavObjects) {
            handleCardReadResults(ravKavObjects, 0);
        }

        private void handleCardReadResults(ArrayList<RavKavObject> ravKavObjects, int readerId) {
            startRavkavActivity(ravKavObjects, readerId);
        }

        /**
         * Shows progressView whenever the push feature flag is on; it reads mViewHolder without a
         * null check, so it depends on onResume running after a completed onCreate.
         */
        private void mockReadRavkavIfSet() {
            if (FeatureFlags.getInstance().isPushEnabled()) {
                mViewHolder.progressView.setVisibility(View.VISIBLE);
            }
        }


        /**
         * On removal it clears a reader-1 block and hides progress; on both insert and removal it
         * calls stopWrappers.
         */
        private void icCardChange(boolean hasCard) {
            SdkLog.debug(TAG, "icCardChange:" + hasCard);
            if (!hasCard && mViewHolder != null && icBlocked) {
                icBlocked = false;
                mViewHolder.hideRavkavBlocked();
            }
            if (!hasCard && mViewHolder != null) {
                mViewHolder.progressView.setVisibility(View.INVISIBLE);
            }
            if (deviceHolder != null) {
                deviceHolder.stopWrappers();
            }
        }

        /**
         * Hides with GONE, unlike icCardChange which uses INVISIBLE and keeps the layout space;
         * returns quietly once the activity is destroyed.
         */
        public void showReading(boolean show) {
            if (mViewHolder == null) {
                return;
            }
            if (show) {
                mViewHolder.progressView.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.progressView.setVisibility(View.GONE);
            }
        }

        /**
         * Update back-off runs first so no update prompt competes with card handling. Validation
         * and initRavkavOperations run before the progress view is hidden and POSRKActivity
         * starts; if either throws, the activity is never started.
         */
        private void startRavkavActivity(ArrayList<RavKavObject> ravKavObjects, int readerId) {
            SdkLog.debug(TAG, "StartRavkavActivity");
            autoUpdateManager.backOff();
            try {
                Intent intent = new Intent(getBaseContext(), POSRKActivity.class);
                RKParser.validateRavkavCard();
                getRepository().initRavkavOperations();
                showReading(false);
                startActivity(intent);
            } catch (RKParser.RKParseExceptionBlocked e) {
                // After destruction there is nothing to show, so the blocked error is not even
                // logged.
                if (mViewHolder == null || deviceHolder == null) {
                    return;
                }
                // reader 1 keeps the blocked notice until the IC card is removed
                switch (readerId) {
                    case 1:
                        icBlocked = true;
                        mViewHolder.showRavkavBlocked();
                        break;
                    case 2:
                        // Reader 2 shows the fading notice and also calls stopWrappers; the
                        // default case only shows the fading notice.
                        mViewHolder.showRavkavBlockedAnimated();
                        deviceHolder.stopWrappers();
                        break;
                    default:
                        mViewHolder.showRavkavBlockedAnimated();
                        break;
                }
                SdkLog.error(TAG, "StartRavkavActivity", e);
            } catch (RKParser.RKParseException e) {
                // Other parse errors change no view; they are logged and the wrappers get
                // stopWrappers.
                SdkLog.warn(TAG, "StartRavkavActivity", e);
                if (deviceHolder != null) {
                    deviceHolder.stopWrappers();
                }
            }
        }

        /**
         * Must run after setSupportActionBar; a missing action bar is treated as fatal instead of
         * leaving the home button inert.
         */
        private void setupActionBar() {
            ActionBar actionBar = getSupportActionBar();

            if (actionBar != null) {
                actionBar.setHomeButtonEnabled(true);
            } else {
                throw new RuntimeException("getSupportActionBar return null");
            }
        }

        private void subscribeKiosk() {
            KioskViewModel viewModel = new ViewModelProvider(this).get(KioskViewModel.class);

            // The purchase entry is shown only when the kiosk allows ravpass coupon or contract
            // purchases; a null kiosk leaves the current visibility unchanged.
            viewModel.getKiosk().observe(this, kiosk -> {
                if (kiosk != null) {
                    mViewHolder.chargeRavpassContainer.setVisibility(kiosk.isPurchaseRavpassCouponsOrContracts() ? View.VISIBLE : View.GONE);
                }
            });
        }

        /**
         * Each setup method creates one vendor wrapper, ties it to the activity lifecycle and
         * routes its events here. Pax, Urovo and Topwise call startRavkavActivity with their own
         * reader id. Sunmi, USB and native NFC go through the id-0 overload, and Zaldalio passes
         * 1.
         */
        private class DeviceHolder extends DeviceHolderBase {
            @Override
            protected void setupPax() {
                // Each wrapper is added as a lifecycle observer so it follows the activity, and
                // its progress, read and card-presence callbacks go to showReading,
                // startRavkavActivity and icCardChange.
                PaxPOSWrapperAbs abs = new PaxPOSWrapperBuilder()
                        .setMode(1)
                        .build(getBaseContext());
                getLifecycle().addObserver(abs);
                abs.setStatusListener(POSMainActivity.this::showReading);
                abs.setCardListener(POSMainActivity.this::startRavkavActivity);
                abs.setDetectionCallback(POSMainActivity.this::icCardChange);
                paxPosWrapper = abs;
            }

            @Override
            protected void setupSunmi() {
                sunmiPosWrapper = new SunmiPOSWrapperBuilder().withMode(1)
                        .build(getBaseContext());
                getLifecycle().addObserver(sunmiPosWrapper);
                // Both branches forward the flag unchanged, so this behaves like a direct
                // reference to showReading.
                sunmiPosWrapper.setProgressListener(show -> {
                    if (show) {
                        POSMainActivity.this.showReading(show);
                    } else {
                        POSMainActivity.this.showReading(show);
                    }
                });
                // The card type argument is dropped; results take the id-0 path.
                sunmiPosWrapper.setRavKavCallback((cards, cardType) -> POSMainActivity.this.handleCardReadResults(cards));
            }

            @Override
            protected void setupUsbNfc() {
                usbNfcWrapper = new HOUSBNFCWrapper(getBaseContext(), 1);
                getLifecycle().addObserver(usbNfcWrapper);
                usbNfcWrapper.setStatusCallback(POSMainActivity.this::showReading);
                usbNfcWrapper.setReadCallback(POSMainActivity.this::handleCardReadResults);
            }

            @Override
            protected void setupUrovo() {
                UrovoPOSWrapperAbs abs = new UrovoPOSWrapperBuilder()
                        .setSmartCardMode(1)
                        .build(getBaseContext());
                getLifecycle().addObserver(abs);
                abs.processError(POSMainActivity.this::showReading);
                abs.setCallback(POSMainActivity.this::startRavkavActivity);
                abs.setRequestListener(POSMainActivity.this::icCardChange);
                urovoPosWrapper = abs;
            }

            /**
             * Calls one method with argument 1 on each wrapper that was created; wrappers for
             * other devices stay null and are skipped. Called on resume, on each card change,
             * after a reader-2 block and after a parse error.
             */
            public void stopWrappers() {
                if (topwisePosWrapper != null) {
                    topwisePosWrapper.onCardDetected(1);
                }
                if (zaldalioWrapper != null) {
                    zaldalioWrapper.setOperationMode(1);
                }
                if (sunmiPosWrapper != null) {
                    sunmiPosWrapper.setSmartCardMode(1);
                }
                if (usbNfcWrapper != null) {
                    usbNfcWrapper.setOperationMode(1);
                }
                if (nfcWrapper != null) {
                    nfcWrapper.setOperationMode(1);
                }
                if (paxPosWrapper != null) {
                    paxPosWrapper.startSmartCardDetection(1);
                }
                if (urovoPosWrapper != null) {
                    urovoPosWrapper.setReaderTimeout(1);
                }
            }

            @Override
            protected void setupTopwisePos() {
                BluePOSWrapperAbs abs = new BluePOSWrapperFactory()
                        .setType(1)
                        .build(getBaseContext());
                getLifecycle().addObserver(abs);
                abs.setReadListener(POSMainActivity.this::startRavkavActivity);
                abs.setReadResultListener(POSMainActivity.this::showReading);
                abs.setCommonListener(POSMainActivity.this::icCardChange);
                topwisePosWrapper = abs;
            }

            @Override
            protected void setupNativeNfc() {
                nfcWrapper = new HONativeNFCWrapper(POSMainActivity.this, 1);
                getLifecycle().addObserver(nfcWrapper);
                nfcWrapper.setStateListener(POSMainActivity.this::showReading);
                nfcWrapper.setCardDataListener(POSMainActivity.this::handleCardReadResults);
            }

            @Override
            protected void setupZaldalio() {
                zaldalioWrapper = new ZaldalioWrapper(getBaseContext(), 1);
                getLifecycle().addObserver(zaldalioWrapper);
                zaldalioWrapper.setLoadingListener(POSMainActivity.this::showReading);
                zaldalioWrapper.setRavKavListener(result -> POSMainActivity.this.handleCardReadResults(result, 1));
                // Wiring card state here lets icCardChange clear a block raised by this reader,
                // since it reports results with id 1.
                zaldalioWrapper.setCardStateListener(POSMainActivity.this::icCardChange);
            }

            /**
             * Used as the auto-update installer in onCreate; each update message is passed to the
             * Topwise wrapper's installApp.
             */
            public void sendMessage(String status) {
                topwisePosWrapper.installApp(status);
            }
        }
    }
