/*
 * Shows an additional-items sale screen whose content is placed by FragmentNavigator, inside a
 * toolbar-and-drawer layout with a connection-failure banner. onCreate finishes the activity at
 * once if the SdkManager singleton has no data repository. Otherwise it sets up the toolbar and
 * drawer, observes FlagViewModel to toggle the banner, asks the navigator to show the payment-done
 * content and then calls ActivityHelper.observeShouldLogin.
 */
package co.evmetec.sdk.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;

import co.evmetec.sdk.R;
import co.evmetec.sdk.ActivityHelper;
import co.evmetec.sdk.fragment.POSDrawerFragment;
import co.evmetec.sdk.fragment.FragmentNavigator;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.viewmodel.FlagViewModel;

public class SaleAdditionalItemsActivity extends AppCompatActivity {
    private View connectionFailureBanner;

    /**
     * A true flag shows the banner, and false or null hides it. The observer is bound to this
     * activity's lifecycle and reads the banner view, so it is registered only after that view is
     * found.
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
    protected void onCreate(Bundle savedInstanceState) {
        // The activity closes before any layout is set when the repository is missing;
        // super.onCreate runs first because an activity must call through to it even when
        // finishing.
        if (getRepository() == null) {
            super.onCreate(null);
            SdkLog.error("SaleAdditionalItems","getRepository() == null");
            finish();
            return;
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pos_activity_additional_items_sale);

        Toolbar toolbar = findViewById(R.id.hotoolbar);
        setSupportActionBar(toolbar);
        if (toolbar != null){
            toolbar.setNavigationIcon(R.drawable.arrow_right);
            toolbar.setNavigationOnClickListener(v -> onBackPressed());
        }
        ActionBar actionBar = getSupportActionBar();
        // Creation fails here when neither the toolbar nor the theme provides an action bar.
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
            drawerFragment.setDrawerLayout(drawerLayout);
        }

        connectionFailureBanner = findViewById(R.id.connection_failure_banner);
        observeConnectionFailure();

        // The navigator works on this activity's support fragment manager; showPaymentDone is
        // called on every creation, including recreation with restored state.
        FragmentNavigator m = new FragmentNavigator(getSupportFragmentManager());
        m.showPaymentDone();

        ActivityHelper.observeShouldLogin(this);
    }

    /**
     * Reads the repository from the SdkManager singleton; a null result makes onCreate abort.
     */
    private DataRepository getRepository() {
        return SdkManager.getInstance().getDataRepository();
    }
}
