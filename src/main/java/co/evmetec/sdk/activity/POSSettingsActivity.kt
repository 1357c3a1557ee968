/*
 * Hosts the POS settings screen: it inflates its layout, installs the layout's toolbar as the
 * action bar with an up arrow, and routes the toolbar's navigation click to the back action.
 */
package co.evmetec.sdk.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import co.evmetec.sdk.R

class POSSettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.rksdk_pos_settings_activity)
        val toolbar: Toolbar? = findViewById(R.id.hotoolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setHomeButtonEnabled(true)
            it.setDisplayHomeAsUpEnabled(true)
        }

        // The toolbar's own icon and click listener take over from the action bar's home handling,
        // so the arrow closes this screen through onBackPressed.
        toolbar?.let {
            it.setNavigationIcon(R.drawable.arrow_right)
            it.setNavigationOnClickListener { view ->
                onNavigationClick(view)
            }
        }
    }

    private fun onNavigationClick(view: View) {
        onBackPressed()
    }
}
