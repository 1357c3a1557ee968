/*
 * Card-content screen opened after a valid Rav-Kav read. With a DataRepository present, it sets up
 * a toolbar back arrow, a settings drawer, a banner driven by FlagViewModel's flagR, and
 * RKCardContentFragment under tag rkCardContent. Without a repository it finishes at once. A back
 * press is dropped when any visible fragment that implements SkipBackPress asks for that.
 */
package co.evmetec.sdk.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import java.util.List;

import co.evmetec.sdk.ActivityHelper;
import co.evmetec.sdk.R;
import co.evmetec.sdk.SkipBackPress;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.fragment.DrawerFragment;
import co.evmetec.sdk.fragment.RKCardContentFragment;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.viewmodel.FlagViewModel;

public class POSKehilotRKActivity extends AppCompatActivity {
    /**
     * Tag given to the card-content fragment in its transaction.
     */
    private String tag = "rkCardContent";
    /**
     * Found in onCreate before observeBlockedState, whose observer writes its visibility.
     */
    private View connectionFailureBanner;

    private DataRepository getRepository() {
        return SdkManager.getInstance().getDataRepository();
    }

    /**
     * The view model is scoped to this activity, so fragments that request FlagViewModel from the
     * activity share the same flagR. A true value shows the banner. False or null hides it with
     * GONE, so it takes no space.
     */
    private void observeBlockedState() {
        ViewModelProvider viewModelProvider = new ViewModelProvider(this);
        FlagViewModel flagViewModel = viewModelProvider.get(FlagViewModel.class);
        flagViewModel.getFlagR().observe(this, (flagR) -> {
            if (flagR != null && flagR) {
                connectionFailureBanner.setVisibility(View.VISIBLE);
            } else {
                connectionFailureBanner.setVisibility(View.GONE);
            }
        });
    }
    @Override
    public void onBackPressed() {
        // Checks every attached fragment. Hidden fragments are ignored even if they implement
        // SkipBackPress, and one visible fragment returning true is enough to skip the default
        // handling.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fr:fragmentList) {
            if(fr.isVisible() && fr instanceof SkipBackPress) {
                if(((SkipBackPress) fr).isSkipBackPress()){
                    // the visible fragment handles the back press itself
                    return;
                }
            }
        }
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getRepository() == null) {
            super.onCreate(null);
            finish();
        } else {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.horksdk_pos_kehilot_activity_rk);
            setTitle(R.string.rk_activity_title);
            Toolbar toolbar = findViewById(R.id.hotoolbar);
            setSupportActionBar(toolbar);
            if (toolbar != null) {
                toolbar.setNavigationIcon(R.drawable.arrow_right);
                // The arrow pops one back-stack entry when there is one. On an empty stack it goes
                // through onBackPressed, so the SkipBackPress check still applies.
                toolbar.setNavigationOnClickListener(v -> {
                    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        getSupportFragmentManager().popBackStack();
                    } else {
                        onBackPressed();
                    }
                });
            }
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar == null) {
                // Throws instead of continuing without the home and title settings below.
                throw new RuntimeException("getSupportActionBar return null");
            }
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setDisplayShowTitleEnabled(true);

            DrawerLayout dl = findViewById(R.id.sideDrawer);
            DrawerFragment dr = DrawerFragment.newInstance();
            dr.setDrawerLayout(dl);

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.drawerContainer, dr)
                    .commit();

            connectionFailureBanner = findViewById(R.id.connection_failure_banner);
            observeBlockedState();
            // commitAllowingStateLoss lets the transaction run even after state was saved, at the
            // cost of the change not being kept in that saved state.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_content_fragment, RKCardContentFragment.newInstance(), tag)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commitAllowingStateLoss();
            ActivityHelper.observeShouldLogin(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only logs the key code and event; the default handling and its return value are
        // unchanged.
        SdkLog.verbose("POSRKActivity", "onKeyDown" + keyCode + event.toString());
        return super.onKeyDown(keyCode, event);
    }

}
