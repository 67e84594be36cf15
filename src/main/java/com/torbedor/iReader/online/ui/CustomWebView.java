/*
 * loadUrl is the only override: it checks the network before each load and reports to the
 * WebViewListener given through setWebViewListener.
 */
package com.torbedor.iReader.online.ui;

import android.content.Context;
import android.webkit.WebView;

import com.torbedor.iReader.app.Device;

/**
 * A web view of the app's online pages: without a network a page is not asked for, and the
 * listener is told it cannot be shown.
 */
public class CustomWebView extends WebView {
    private WebViewListener listener;

    public CustomWebView(Context context) {
        super(context);
    }

    public void setWebViewListener(WebViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadUrl(String url) {
        // -1 from Device stands for no network here. When no listener is set, the load still goes
        // ahead offline.
        if (Device.getCurrentNetworkType() == -1 && listener != null) {
            listener.onError();
            return;
        }
        super.loadUrl(url);
    }
}
