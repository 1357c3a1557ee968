/*
 * Hosts a WebView that loads one fixed web page. JavaScript, DOM storage, database storage,
 * built-in zoom and geolocation are switched on, while file access and universal access from file
 * URLs are switched off.
 */
package co.evmetec.sdk.fragment;

import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;

public class OrderRKCardActivity extends AppCompatActivity {

    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Each requested URL is logged, and returning false lets the WebView load it itself.
            // Every link therefore stays inside this activity and is not passed to another app.
            SdkLog.debug("OrderRKCardActivity", "shouldOverrideUrlLoading:" + request.getUrl());
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rksdk_order_ravkav_card_activity);

        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The client must be attached before loadUrl so that navigations from the first page
        // already pass through it.
        webView.setWebViewClient(webViewClient);
        webView.loadUrl("https://cards.example/ravkav");
    }
}
