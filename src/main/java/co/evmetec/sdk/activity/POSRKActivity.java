/*
 * Hosts a screen whose main area holds a freshly created RKCardContentFragment, inside a layout
 * with a toolbar, a side drawer and a connection-failure banner. onCreate first checks that the
 * SdkManager singleton exposes a data repository and finishes at once if it does not. Otherwise it
 * builds the views, links the drawer fragment to its DrawerLayout, starts observing the
 * FlagViewModel flag that toggles the banner, installs the content fragment and finally calls
 * ActivityHelper.observeShouldLogin. Back presses from the system or the toolbar arrow go through
 * onBackPressed, which lets a visible fragment veto them.
 */
package co.evmetec.sdk.activity;

import android.os.Bundle;
import android.view.View;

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
import co.evmetec.sdk.fragment.RKCardContentFragment;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.viewmodel.FlagViewModel;

public class POSRKActivity extends AppCompatActivity {

    /**
     * Tag under which the content fragment is registered with the fragment manager in onCreate.
     */
    private String fragmentTag = "rkCardContent";
    private View progressView;

    private View connectionFailureBanner;

    /**
     * Binds the banner to the activity-scoped FlagViewModel: true shows it, false or null hides
     * it. The observer follows this activity's lifecycle and reads connectionFailureBanner, so it
     * must be registered only after that field is assigned.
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
        // A visible fragment that implements SkipBackPress and answers true consumes the press and
        // leaves the screen unchanged; if no visible fragment does, the default back handling
        // runs.
        for (Fragment currentFragment : getSupportFragmentManager().getFragments()) {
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
        // Without a repository the activity closes before any layout is set; super.onCreate still
        // runs first because an activity must call through to it even when finishing.
        if (getRepository() == null) {
            super.onCreate(null);
            SdkLog.error("POSRKActivity", "getRepository() == null");
            finish();
            return;
        }

        // Passing null instead of savedInstanceState means no saved fragments are restored, so the
        // replace below installs a new content fragment on every creation.
        super.onCreate(null);
        setContentView(R.layout.pos_activity_rk);
        setTitle(R.string.rk_activity_title);

        progressView = findViewById(R.id.progress);

        Toolbar toolbar = findViewById(R.id.hotoolbar);
        setSupportActionBar(toolbar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.arrow_right);
            toolbar.setNavigationOnClickListener(v -> onBackPressed());
        }
        ActionBar actionBar = getSupportActionBar();
        // Creation fails here when neither the toolbar nor the theme supplies an action bar,
        // before any of its settings are applied.
        if (actionBar == null) {
            throw new RuntimeException("getSupportActionBar return null");
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        DrawerLayout drawerLayout = findViewById(R.id.sideDrawer);
        POSDrawerFragment drawerFragment = (POSDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.drawerFragment);
        if (drawerFragment != null) {
            drawerFragment.setDrawerLayout(drawerLayout);
        }

        connectionFailureBanner = findViewById(R.id.connection_failure_banner);
        observeConnectionFailure();

        // commitAllowingStateLoss lets the transaction go through even if state was already saved,
        // at the cost that it may not survive a later restore.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_content_fragment, RKCardContentFragment.newInstance(), fragmentTag)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commitAllowingStateLoss();

        ActivityHelper.observeShouldLogin(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads the repository from the SdkManager singleton on each call; onCreate treats a null
     * result as a reason to abort.
     */
    private DataRepository getRepository() {
        return SdkManager.getInstance().getDataRepository();
    }
}
