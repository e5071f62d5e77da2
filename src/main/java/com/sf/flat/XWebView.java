/*
 * Builds the game page on Tencent's X5 WebView, with the same setup as DWebView. It turns on
 * scripts, DOM storage and file access, and offers URL loads to JavaScriptSupport first. Progress
 * goes to MainActivity.updateH5Loading, and the bridge is exposed under JS_INTERFACE. isX5 reports
 * whether the X5 core is actually in use.
 */
package com.sf.flat;

import android.annotation.SuppressLint;
import android.content.Context;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * The game page on Tencent's X5 WebView.
 */
public class XWebView extends WebView implements IWebView {

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public XWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // True means JavaScriptSupport handled the URL as a page call and nothing loads.
                return JavaScriptSupport.get().onJavaScriptCall(url);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                MainActivity.getMainActivity().updateH5Loading(newProgress);
            }
        });
        addJavascriptInterface(JavaScriptSupport.get(), JS_INTERFACE);
    }

    @Override
    public void restart(String url) {
        // Clearing before the load drops the old home from back history.
        clearHistory();
        loadUrl(url);
    }

    @Override
    public boolean isX5() {
        // getIsX5Core tells whether the X5 core runs this view, which need not hold just because
        // this class is used.
        return getIsX5Core();
    }
}
