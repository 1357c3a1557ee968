/*
 * Hosts a charge flow that starts on RpCreditEnterPhoneFragment, inside a toolbar-and-drawer
 * layout with a connection-failure banner, and keeps the screen awake while shown. onCreate calls
 * finish() when the SdkManager singleton has no data repository. Otherwise it sets up the views,
 * ties the drawer fragment to its DrawerLayout, observes FlagViewModel to toggle the banner, adds
 * the first fragment only on a fresh start and then calls ActivityHelper.observeShouldLogin.
 * onBackPressed lets a visible SkipBackPress fragment swallow back presses, including taps on the
 * toolbar arrow.
 */
package co.evmetec.sdk.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import co.evmetec.sdk.R;
import co.evmetec.sdk.SkipBackPress;
import co.evmetec.sdk.ActivityHelper;
import co.evmetec.sdk.fragment.POSDrawerFragment;
import co.evmetec.sdk.fragment.rp.RpCreditEnterPhoneFragment;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.viewmodel.FlagViewModel;

public class POSRPCreditCharge extends AppCompatActivity {

    private View connectionFailureBanner;

    /**
     * Banner visibility follows the flag: true shows it, false or null hides it, and updates stop
     * with this activity's lifecycle. connectionFailureBanner must already be set when this is
     * called.
     */
    private void observeConnectionFailure() {
        FlagViewModel f = new ViewModelProvider(this).get(FlagViewModel.class);

        f.getFlagR().observe(this, flag -> {
            if (flag != null && flag) {
                connectionFailureBanner.setVisibility(View.VISIBLE);
            } else {
                connectionFailureBanner.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The first visible fragment that implements SkipBackPress and returns true ends the
        // method, so nothing is popped and the activity stays; otherwise the default back handling
        // runs.
        for(Fragment currentFragment : getSupportFragmentManager().getFragments()){
            if (currentFragment.isVisible()) {
                if (currentFragment instanceof SkipBackPress && ((SkipBackPress) currentFragment).isSkipBackPress()) {
                    return;
                }
            }
        }
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate is still called before finish() because an activity that skips it fails;
        // saved state is ignored here since the activity is closing.
        if (getRepository() == null){
            super.onCreate(null);
            SdkLog.error("POSRPCreditCharge","getRepository() == null");
            finish();
            return;
        }

        // Saved state is restored here, and the replace below only adds a new phone-entry
        // fragment on a fresh start.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pos_activity_ravpass_charge);
        // Keeps the display on while this window is visible, so the device does not sleep during
        // the charge flow.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Toolbar toolbar = findViewById(R.id.hotoolbar);
        setSupportActionBar(toolbar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.arrow_right);
            // Routes the toolbar arrow through onBackPressed so the same SkipBackPress check
            // applies to it.
            toolbar.setNavigationOnClickListener(v -> onBackPressed());
        }
        ActionBar actionBar = getSupportActionBar();
        // Creation fails here if neither the layout's toolbar nor the theme provides an action
        // bar, before any of its settings are used.
        if (actionBar == null){
            throw new RuntimeException("getSupportActionBar return null");
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        DrawerLayout drawerLayout = findViewById(R.id.sideDrawer);
        POSDrawerFragment drawerFragment= (POSDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.drawerFragment);
        if (drawerFragment != null) {
            // Hands the drawer fragment the DrawerLayout it belongs to; if the layout holds no
            // such fragment, the drawer is simply left unlinked.
            drawerFragment.setDrawerLayout(drawerLayout);
        }

        connectionFailureBanner = findViewById(R.id.connection_failure_banner);
        observeConnectionFailure();

        final String fragmentTag = "ravpassChargeFillDetailsScreen";
        // On recreation the restored fragment stack is kept, so a user who had moved past phone
        // entry stays on that later step.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_content_fragment, RpCreditEnterPhoneFragment.newInstance(), fragmentTag)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commitAllowingStateLoss();
        }

        ActivityHelper.observeShouldLogin(this);
    }

    /**
     * Fetched from the SdkManager singleton on each call; onCreate uses it only as a null check.
     */
    private DataRepository getRepository(){
        return SdkManager.getInstance().getDataRepository();
    }
}
