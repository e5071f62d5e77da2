package com.sf.flat;

/**
 * What the shell calls on its game web view, whichever engine runs it: DWebView (system WebView)
 * or XWebView (X5).
 */
public interface IWebView {

    /** The name under which the page finds JavaScriptSupport's @JavascriptInterface methods. */
    String JS_INTERFACE = "sfgamecenter";

    /**
     * The methods match WebView's own, so both engines satisfy them through their base class.
     */
    void loadUrl(String url);

    /** Loads a new home page, dropping the history of the old one. */
    void restart(String url);

    /**
     * XWebView answers from the X5 core in use; DWebView always answers false.
     */
    boolean isX5();

    void onPause();

    void onResume();

    void setVisibility(int visibility);

    boolean isShown();
}
