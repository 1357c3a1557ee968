/*
 * Shows a web map for one predefined id and sets the activity title from that id's contract
 * entity. newInstance stores the id under "predefinedId". onCreate reads it back and starts the
 * title lookup through CouponViewModel. onCreateView loads the map into a JavaScript-enabled
 * WebView. Both steps are skipped when the id is zero or negative.
 */
package co.evmetec.sdk.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import co.evmetec.sdk.R;
import co.evmetec.sdk.viewmodel.CouponViewModel;

public class PredefinedMapFragment extends Fragment {

    /**
     * Stays 0 when the fragment has no arguments, which disables both the map and the title
     * lookup.
     */
    private int predefinedId;
    private WebView webView;

    public static PredefinedMapFragment newInstance(int predefinedId) {
        Bundle args = new Bundle();
        args.putInt("predefinedId", predefinedId);
        PredefinedMapFragment fragment = new PredefinedMapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            predefinedId = getArguments().getInt("predefinedId");
        }
        loadMapTitle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.rksdk_predefined_map, container, false);
        webView = view.findViewById(R.id.webview);
        // For id 42 the builder yields an https URL on the fixed host with path ravkavmap and
        // query predefined=42; ids of zero or less leave the WebView blank.
        if (predefinedId > 0) {
            Uri uri = new Uri.Builder()
                .scheme("https").authority("busnearby.co.il").path("ravkavmap")
                .appendQueryParameter("predefined", String.valueOf(predefinedId))
                .build();
            WebSettings webSettings = webView.getSettings();
            // JavaScript is switched on only on the path that actually loads a URL.
            webSettings.setJavaScriptEnabled(true);
            webView.loadUrl(uri.toString());
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared with the view, since the fragment can outlive it on the back stack.
        webView = null;
    }

    private void loadMapTitle() {
        // Non-positive ids return before a ViewModel is created, so no lookup starts.
        if (predefinedId <= 0) {
            return;
        }
        new ViewModelProvider(this).get(CouponViewModel.class).fetchContractEntity(predefinedId)
            .observe(this, value -> {
                if (value != null && getActivity() != null) {
                    getActivity().setTitle(value.getName());
                }
            });
    }

}
