/*
 * Hosts the profile navigation graph under a toolbar used as the action bar. It finishes at once
 * when the SDK repository is missing. Otherwise it inflates the layout, wires the nav controller
 * to the action bar and starts the login-required dialog observer. Up presses go through the back
 * dispatcher, and title changes are copied to the toolbar.
 */
package co.evmetec.profilelibrary.ui.main

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import co.evmetec.profilelibrary.ProfileSDK
import co.evmetec.profilelibrary.R
import co.evmetec.profilelibrary.databinding.ProfileLibActivityProfileBinding

class BNBProfileActivity : AppCompatActivity() {

    private lateinit var binding: ProfileLibActivityProfileBinding

    private var appBarConfiguration: AppBarConfiguration? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        WindowCompat.setDecorFitsSystemWindows(window, true)
        val dataRepository = ProfileSDK.plDataRepository
        if(dataRepository == null) {
            // super.onCreate must still run before finish(). Passing null drops any saved state,
            // so no fragments are restored while the repository is absent.
            super.onCreate(null)
            finish()
            return
        }

        super.onCreate(savedInstanceState)

        binding = ProfileLibActivityProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)

        val navHostFragment = supportFragmentManager
            .findFragmentById(R.id.nav_host_fragment_content_main)
                as NavHostFragment

        val navController   = navHostFragment.navController

        // Only the graph's start destination counts as top level, so every other destination shows
        // an Up arrow. No drawer is attached, and the fallback listener returns false.
        val configuration = AppBarConfiguration.Builder(
            navController.graph
        )
                .setOpenableLayout(null)

        .setFallbackOnNavigateUpListener {
            false
        }.build()

        appBarConfiguration = configuration

        setupActionBarWithNavController(navController, configuration)

        ActivityHelper.subscribeToLogin(this)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up is handled like Back, so any registered back callbacks run for it too.
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        // binding is lateinit, so this must not be reached before the layout is inflated in
        // onCreate.
        binding.toolbar.title = title
    }

    override fun setTitle(titleId: Int) {
        super.setTitle(titleId)
        binding.toolbar.setTitle(titleId)
    }
}
