/*
 * Hosts the library's navigation graph under a toolbar that serves as the action bar. The activity
 * closes itself at once when ProfileSDK has no data repository. Up navigation is routed to the
 * back dispatcher, and both setTitle overloads copy the title onto the toolbar.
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

internal class ProfileActivity : AppCompatActivity() {

    private lateinit var appBarConfiguration: AppBarConfiguration
    private lateinit var binding: ProfileLibActivityProfileBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        WindowCompat.setDecorFitsSystemWindows(window, true)

        val repo = ProfileSDK.plDataRepository
        if (repo == null) {
            // Passing null instead of savedInstanceState stops saved fragments from being restored
            // in an activity that is about to finish.
            super.onCreate(null)
            finish()
            return
        }

        super.onCreate(savedInstanceState)

        binding = ProfileLibActivityProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)

        val navController = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment_content_main) as NavHostFragment).navController
        // Only the graph's start destination counts as top level, so every other screen shows an
        // Up arrow.
        appBarConfiguration = AppBarConfiguration.Builder(navController.graph)
            .setOpenableLayout(null)
            .setFallbackOnNavigateUpListener { false }
            .build()

        setupActionBarWithNavController(navController, appBarConfiguration)

        ActivityHelper.subscribeToLogin(this)
    }

    /**
     * Up behaves exactly like Back, so any registered back callbacks also run.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    /**
     * Relies on binding, which is only assigned in onCreate once the repository check has passed.
     */
    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)

        binding.toolbar.title = title
    }

    override fun setTitle(titleId: Int) {
        super.setTitle(titleId)

        binding.toolbar.setTitle(titleId)
    }
}
