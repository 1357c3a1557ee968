/*
 * Shows one link from its navigation arguments in a WebView and puts the optional title on the
 * activity's action bar. The arguments are read and the page is loaded in onViewCreated, after the
 * binding is attached.
 */
package co.evmetec.profilelibrary.ui.main

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import co.evmetec.profilelibrary.R
import co.evmetec.profilelibrary.databinding.ProfileLibFragmentWebviewBinding

class WebViewFragment : Fragment(R.layout.profile_lib_fragment_webview) {
    private val args : WebViewFragmentArgs by navArgs()
    private lateinit var link: String
    private var title: String? = null
    /**
     * Set in onViewCreated. While it is null, openLink does nothing.
     */
    private var fragmentWebviewBinding: ProfileLibFragmentWebviewBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fragmentWebviewBinding = ProfileLibFragmentWebviewBinding.bind(view)
        link = args.link
        title = args.title

        (activity as? AppCompatActivity)?.supportActionBar?.title = title
        openLink()
    }

    private fun openLink() {
        // The layout's root is the WebView itself. link must already be set from args, since
        // reading an unset lateinit value throws.
        fragmentWebviewBinding?.root?.loadUrl(link)
    }
}
