package com.sf.flat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the game NavigationReqHelper opens in a web view of its own; back goes back in the
 * game's pages, then closes it, and closing it calls the page's onDestroy callback.
 */
public class NavigationActivity extends Activity {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_ON_DESTROY = "onDestroyCb";

    WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link loads inside this view instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        // Back steps through the game's own pages before it closes the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The web view is released before the activity goes.
        webView.destroy();
        super.onDestroy();
        // This runs on any destroy, whether from back or from the system, so the page always hears
        // the close.
        JavaScriptSupport.get().doJavaScript(getIntent().getStringExtra(EXTRA_ON_DESTROY));
    }
}
