/*
 * Shows a settings screen whose only wired action hands the repository's delete-account link to
 * whatever app handles an ACTION_VIEW intent.
 */
package co.evmetec.sdk.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import co.evmetec.sdk.R
import co.evmetec.sdk.SdkManager
import co.evmetec.sdk.databinding.DeleteAccountBinding
import co.evmetec.sdk.repo.DataRepository

/**
 * Display POS settings.
 */
class POSSettingsFragment : Fragment(R.layout.horksdk_pos_settings_fragment) {

    var binding : DeleteAccountBinding? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = DeleteAccountBinding.bind(view)
        binding?.deleteAccountAction?.setOnClickListener {
            deleteAccountActionClicked(it)
        }
    }

    private fun deleteAccountActionClicked(view: View) {
        // Nothing happens when the repository or the link is null; otherwise the string is parsed
        // as a Uri and passed to startActivity.
        val url = getRepository()?.getDeleteAccountLinkUrl() ?: return
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    fun getRepository(): DataRepository? = SdkManager.getInstance().dataRepository
}
