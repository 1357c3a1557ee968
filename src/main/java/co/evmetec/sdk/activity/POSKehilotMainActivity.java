/*
 * Main POS screen that waits for a Rav-Kav card from whichever readers WrapperConfig enables. Its
 * inner DeviceHolder builds each wrapper, ties it to this activity's lifecycle and routes its
 * callbacks to setProgressVisibility (read state), startRavkavActivity (card read) and, for some
 * readers, onProgressChanged (end of read). A valid card opens POSKehilotRKActivity. A blocked
 * card shows an overlay whose style depends on the mode the reader passed. updateWrappersMode
 * re-arms every built wrapper on resume, after progress ends and after some parse failures.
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

import java.util.ArrayList;

import co.evmetec.ravkavlib.core.rav_kav_objects.RavKavObject;
import co.evmetec.sdk.ActivityHelper;
import co.evmetec.sdk.DeviceHolderBase;
import co.evmetec.sdk.HORavKavSdk;
import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.fragment.DrawerFragment;
import co.evmetec.sdk.hravkav.HONativeNFCWrapper;
import co.evmetec.sdk.hravkav.HOUSBNFCWrapper;
import co.evmetec.sdk.hravkav.ZaldalioWrapper;
import co.evmetec.sdk.hravkav.RKParser;
import co.evmetec.sdk.poswrapper.pax.PaxPOSWrapperAbs;
import co.evmetec.sdk.poswrapper.pax.PaxPOSWrapperBuilder;
import co.evmetec.sdk.poswrapper.sunmi.SunmiPOSWrapperBuilder;
import co.evmetec.sdk.poswrapper.topwise.BluePOSWrapperAbs;
import co.evmetec.sdk.poswrapper.topwise.BluePOSWrapperFactory;
import co.evmetec.sdk.poswrapper.urovo.UrovoPOSWrapperBuilder;
import co.evmetec.sdk.repo.DataRepository;

public class POSKehilotMainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * views and deviceHolder stay null when onCreate exits early and are cleared in onDestroy; the
     * reader callbacks check them before use.
     */
    private MainViews views;
    private DeviceHolder deviceHolder;
    /**
     * Set only when a blocked card is shown in mode 1. The next onProgressChanged(false) hides
     * that overlay and clears the flag; onResume clears the flag without hiding anything.
     */
    private boolean blockedPending;

    private DataRepository getRepository() {
        return SdkManager.getInstance().getDataRepository();
    }

    @Override
    public void onClick(View v) {
        // Only the quit button is registered with this listener; clicks with any other id do
        // nothing.
        if (v.getId() == R.id.action_quit_app) {
            HORavKavSdk.getInstance().quitRKSDK();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getRepository() == null) {
            super.onCreate(null);
            finish();
        } else {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.horksdk_pos_kehilot_activity_main);
            views = new MainViews(this);
            // This local shadows the field; the field is assigned right after construction so
            // onResume and the reader callbacks can reach the holder.
            DeviceHolder deviceHolder;
            TextView btn = findViewById(R.id.action_quit_app);
            btn.setOnClickListener(this);
            setSupportActionBar(views.toolbar);
            setupActionBar();
            views.toolbar.setNavigationIcon(R.drawable.ic_settings_white_24dp);

            DrawerFragment dr = DrawerFragment.newInstance();
            dr.setDrawerLayout(views.drawerLayout);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.drawerContainer, dr)
                    .commit();

            views.toolbar.setNavigationIcon(R.drawable.ic_settings_white_24dp);

            deviceHolder = new DeviceHolder();
            this.deviceHolder = deviceHolder;
            // Runs the enabled setup methods, each adding its wrapper as an observer of this
            // activity's lifecycle, so the readers follow the screen's lifecycle from here on.
            deviceHolder.setupWrappers();
            SdkLog.warn("POSMainActivity", Build.MANUFACTURER);
            ActivityHelper.observeShouldLogin(this);
        }
    }

    @Override
    public void onDestroy() {
        // After these are cleared, any late reader callback takes its null-check branch and skips
        // view and reader work.
        super.onDestroy();
        views = null;
        deviceHolder = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button enabled in setupActionBar is the settings icon on the toolbar; pressing
        // it opens the drawer from the start edge.
        if (item.getItemId() == android.R.id.home) {
            views.drawerLayout.openDrawer(Gravity.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SdkLog.verbose("POSMainActivity", "POSMainActivity:onResume");
        // The flag is reset without hiding the overlay, then every built wrapper is re-armed each
        // time the screen returns to the front.
        blockedPending = false;
        if (deviceHolder != null) {
            deviceHolder.updateWrappersMode();
        }
    }

    /**
     * Handles a reader's end-of-read or card-state report. Only progress == false touches the
     * views: it hides a full-opacity overlay left by mode 1 and hides the spinner. The wrappers
     * are re-armed in both cases, so onProgressChanged(true) only calls updateWrappersMode.
     */
    private void onProgressChanged(boolean progress) {

        if (!progress && views != null) {
            if (blockedPending) {
                blockedPending = false;
                views.hideBlocked();
            }
        }
        
        if (progress == false && views != null) {
            views.progressView.setVisibility(View.INVISIBLE);
        }

        if (deviceHolder != null) {
            deviceHolder.updateWrappersMode();
        }
    }

    private void setupActionBar() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar == null) {
            // Throws instead of continuing without the home button that the drawer depends on.
            throw new RuntimeException("getSupportActionBar return null");
        }
        supportActionBar.setHomeButtonEnabled(true);
    }


    /**
     * Hides the spinner, then validates the card. On success, the repository prepares its Rav-Kav
     * operations and the card screen opens. For a blocked card, the overlay depends on the mode.
     * Mode 1 shows it at full opacity until progress ends. Mode 2 animates it and re-arms the
     * readers. Mode 0 or any other value only animates it. Any other parse failure logs a warning
     * and re-arms the readers.
     */
    private void startRavkavActivity(ArrayList<RavKavObject> ravKavs, int mode) {
        SdkLog.verbose("POSMainActivity", "StartRavkavActivity");
        setProgressVisibility(false);
        try {
            RKParser.validateRavkavCard();
            getRepository().initRavkavOperations();
            Intent intent = new Intent(getBaseContext(), POSKehilotRKActivity.class);
            startActivity(intent);
        } catch (RKParser.RKParseExceptionBlocked e) {
            // If the activity was destroyed while the read ran, the handler returns at once,
            // skipping both the overlay and the error log.
            if (views == null || deviceHolder == null) {
                return;
            }
            switch (mode) {
                case 1:
                    // Marks the full-opacity overlay so the next onProgressChanged(false) hides
                    // it.
                    blockedPending = true;
                    views.showBlockedImmediately();
                    break;
                case 0:
                default:
                    views.showBlockedAnimated();
                    break;
                case 2:
                    views.showBlockedAnimated();
                    // Only mode 2 re-arms the readers directly after a blocked card.
                    deviceHolder.updateWrappersMode();
                    break;
            }
            SdkLog.error("POSMainActivity", "StartRavkavActivity", e);
        } catch (RKParser.RKParseException e) {
            SdkLog.warn("POSMainActivity", "StartRavkavActivity", e);
            if (deviceHolder != null) {
                deviceHolder.updateWrappersMode();
            }

        }
    }

    /**
     * Readers whose callback carries no mode (native NFC, USB NFC) use mode 0, the animated
     * overlay.
     */
    private void startRavkavFromCard(ArrayList<RavKavObject> ravKavs) {
        startRavkavActivity(ravKavs, 0);
    }


    /**
     * The mode comes from the reader's own callback, except for Zaldalio, whose setup fixes it at
     * 1.
     */
    private void startRavkavWithMode(ArrayList<RavKavObject> ravKavs, int mode) {
        startRavkavActivity(ravKavs, mode);
    }

    /**
     * Called from reader callbacks and from startRavkavActivity; returns quietly once onDestroy
     * has cleared views.
     */
    public void setProgressVisibility(boolean progressVisibility) {
        if (views == null) {
            return;
        }
        // A new read hides the blocked overlay. The end of a read leaves it: a reader reports that
        // end after the card it read, which would hide the notice the card just raised.
        if (progressVisibility) {
            views.hideBlocked();
            views.progressView.setVisibility(View.VISIBLE);
        } else {
            views.progressView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Looks up views from the activity's current layout, so it must be built after setContentView.
     */
    private static class MainViews {

        private final Toolbar toolbar;
        private final DrawerLayout drawerLayout;
        private View progressView;

        private View blockedContainer;
        private ObjectAnimator blockedAnimator;
        MainViews(Activity activity) {
            toolbar = activity.findViewById(R.id.hotoolbar);
            drawerLayout = activity.findViewById(R.id.sideDrawer);
            progressView = activity.findViewById(R.id.progress);
            blockedContainer = activity.findViewById(R.id.ravkav_blocked_container);
            // Fades alpha from 1 to 0.8 to 0 over 5000 ms. Afterwards the container stays VISIBLE
            // at alpha 0 until hideBlocked or another show.
            blockedAnimator = ObjectAnimator.ofFloat(blockedContainer, View.ALPHA, 1f, 0.8f, 0f);
            blockedAnimator.setDuration(5000);
            // Starts hidden so the overlay appears only after a blocked card.
            blockedContainer.setVisibility(View.INVISIBLE);
        }
        public void hideBlocked() {
            // Changes visibility only; alpha stays at whatever the last show left.
            blockedContainer.setVisibility(View.INVISIBLE);
        }
        public void showBlockedAnimated() {
            blockedContainer.setVisibility(View.VISIBLE);
            blockedAnimator.start();
        }
        public void showBlockedImmediately() {
            blockedContainer.setVisibility(View.VISIBLE);
            // Alpha is reset to 1 because an earlier animated show leaves it at 0.
            blockedContainer.setAlpha(1f);
        }

    }

    /**
     * A non-static inner class, so the setup methods can reach this activity's lifecycle, context
     * and handlers.
     */
    private class DeviceHolder extends DeviceHolderBase {
        /**
         * Passes 1 to each built wrapper's mode, detection or timeout call to ready it for the
         * next card. Null fields are readers that setupWrappers did not build.
         */
        public void updateWrappersMode() {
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

            // Built with type 1 from the base context. Its three listeners forward the card list
            // with the reader's own mode, the read state and the end-of-read state.
            BluePOSWrapperAbs wrapper = new BluePOSWrapperFactory()
                    .setType(1)
                    .build(getBaseContext());
            getLifecycle().addObserver(wrapper);
            wrapper.setReadListener((cardList, mode) -> POSKehilotMainActivity.this.startRavkavWithMode(cardList, mode));
            wrapper.setReadResultListener(state -> POSKehilotMainActivity.this.setProgressVisibility(state));
            wrapper.setCommonListener(state -> POSKehilotMainActivity.this.onProgressChanged(state));
            this.topwisePosWrapper = wrapper;

        }

        @Override
        protected void setupNativeNfc() {

            // Receives the activity itself, while every other wrapper here is built from the base
            // context.
            HONativeNFCWrapper wrapper = new HONativeNFCWrapper(POSKehilotMainActivity.this,1);
            getLifecycle().addObserver(wrapper);
            wrapper.setStateListener(POSKehilotMainActivity.this::setProgressVisibility);
            wrapper.setCardDataListener(POSKehilotMainActivity.this::startRavkavFromCard);
            this.nfcWrapper = wrapper;
        }
        @Override
        protected void setupZaldalio() {
            ZaldalioWrapper wrapper = new ZaldalioWrapper(POSKehilotMainActivity.this.getBaseContext(), 1);
            getLifecycle().addObserver(wrapper);
            // Zaldalio's loading state drives the spinner like the other readers' state listeners.
            wrapper.setLoadingListener(POSKehilotMainActivity.this::setProgressVisibility);
            // Zaldalio cards always use mode 1, so a blocked card stays at full opacity until
            // progress ends.
            wrapper.setRavKavListener(ravkavs -> POSKehilotMainActivity.this.startRavkavWithMode(ravkavs, 1));
            wrapper.setCardStateListener(POSKehilotMainActivity.this::onProgressChanged);
            this.zaldalioWrapper = wrapper;
        }

        @Override
        protected void setupUsbNfc() {
            // No end-of-read listener is set, unlike Topwise, Zaldalio, Urovo and Pax; the
            // callbacks are attached through the field just assigned.
            this.usbNfcWrapper = new HOUSBNFCWrapper(POSKehilotMainActivity.this.getBaseContext(), 1);

            getLifecycle().addObserver(usbNfcWrapper);
            usbNfcWrapper.setStatusCallback(POSKehilotMainActivity.this::setProgressVisibility);
            usbNfcWrapper.setReadCallback(POSKehilotMainActivity.this::startRavkavFromCard);
        }

        @Override
        protected void setupUrovo() {
            this.urovoPosWrapper = new UrovoPOSWrapperBuilder()
                    .setSmartCardMode(1)
                    .build(POSKehilotMainActivity.this.getBaseContext());
            getLifecycle().addObserver(urovoPosWrapper);
            // processError is given the progress handler, so Urovo's read state reaches
            // setProgressVisibility.
            urovoPosWrapper.processError(POSKehilotMainActivity.this::setProgressVisibility);
            this.urovoPosWrapper.setCallback((list, startRkMode) -> POSKehilotMainActivity.this.startRavkavWithMode(list, startRkMode));
            this.urovoPosWrapper.setRequestListener(POSKehilotMainActivity.this::onProgressChanged);
        }

        @Override
        protected void setupPax() {

            PaxPOSWrapperAbs wrapper = new PaxPOSWrapperBuilder()
                    .setMode(1)
                    .build(POSKehilotMainActivity.this.getBaseContext());
            getLifecycle().addObserver(wrapper);
            wrapper.setStatusListener(POSKehilotMainActivity.this::setProgressVisibility);
            wrapper.setCardListener((list, mode) -> POSKehilotMainActivity.this.startRavkavWithMode(list, mode));
            wrapper.setDetectionCallback(POSKehilotMainActivity.this::onProgressChanged);
            this.paxPosWrapper = wrapper;
        }
        @Override
        protected void setupSunmi() {
            // The Sunmi callback supplies both the list and the mode, matching
            // startRavkavWithMode. No end-of-read listener is attached.
            sunmiPosWrapper = new SunmiPOSWrapperBuilder()
                    .withMode(1)
                    .build(POSKehilotMainActivity.this.getBaseContext());
            getLifecycle().addObserver(sunmiPosWrapper);
            sunmiPosWrapper.setProgressListener(POSKehilotMainActivity.this::setProgressVisibility);
            sunmiPosWrapper.setRavKavCallback(POSKehilotMainActivity.this::startRavkavWithMode);
        }
    }


}
