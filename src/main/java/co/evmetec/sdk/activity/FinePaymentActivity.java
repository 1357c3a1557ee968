/*
 * Hosts the fine-payment flow. If SdkManager has no DataRepository, it closes at once. Otherwise
 * it sets up the toolbar, has PaymentNavigator show the main content and starts the login
 * observer. A back press empties the whole fragment back stack when a fragment tagged "done" or
 * "fail" is present. Any dialog dismissal empties it unconditionally.
 */
package co.evmetec.sdk.activity;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import co.evmetec.sdk.ActivityHelper;
import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.fragment.PaymentNavigator;
import co.evmetec.sdk.repo.DataRepository;

public class FinePaymentActivity extends AppCompatActivity implements DialogInterface.OnDismissListener {

    @Override
    public void onBackPressed() {
        // With either result fragment present, popping with a null name and
        // POP_BACK_STACK_INCLUSIVE removes every entry instead of stepping back one screen.
        // Without one, the default back handling runs.
        if (getSupportFragmentManager().findFragmentByTag("done") != null) {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            if (getSupportFragmentManager().findFragmentByTag("fail") != null) {
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must still be called before finish. Passing null keeps saved fragments
        // from being restored into an activity that is closing.
        if (getRepository() == null) {
            super.onCreate(null);
            finish();
        } else {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_fine_payment);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            PaymentNavigator navigator = new PaymentNavigator(getSupportFragmentManager());
            navigator.showMainContent();
            ActivityHelper.observeShouldLogin(this);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }



    private DataRepository getRepository() {
        return SdkManager.getInstance().getDataRepository();
    }

}
