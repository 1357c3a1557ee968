/*
 * Shows the phone-login screen. When SdkManager has a DataRepository, it inflates the layout and
 * keeps the screen on. It then titles the toolbar if the layout has one and places
 * PhoneLoginFragment in the login container under tag "LOGIN1". Otherwise it finishes immediately.
 */
package co.evmetec.sdk.activity;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.fragment.PhoneLoginFragment;
import co.evmetec.sdk.repo.DataRepository;

public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getRepository() == null) {
            // super.onCreate is still required before finish; the null state avoids restoring
            // saved fragments into a closing activity.
            super.onCreate(null);
            finish();
            return;
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen);

        // keeps the screen on while this screen is shown
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.login_title);
            setSupportActionBar(toolbar);
        }

        // replace swaps out any fragment restored from saved state, so the container ends up
        // holding a single fresh PhoneLoginFragment.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.login_fragment, PhoneLoginFragment.newInstance(), "LOGIN1")
                .commit();
    }

    private DataRepository getRepository() {
        return SdkManager.getInstance().getDataRepository();
    }


}
