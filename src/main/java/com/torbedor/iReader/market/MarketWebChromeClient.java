/*
 * Watches the page's load progress and closes the MarketWebView's waiting tip once progress
 * reaches 100.
 */
package com.torbedor.iReader.market;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Closes the waiting tip once the page has loaded.
 */
final class MarketWebChromeClient extends WebChromeClient {
    final MarketWebView view;

    MarketWebChromeClient(MarketWebView view) {
        this.view = view;
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        // Progress runs up to 100, so the tip closes only when loading is reported complete.
        if (newProgress >= 100) {
            MarketWebView.closeDealingTip(view);
        }
    }
}
