/*
 * Drives the waiting tip and the error callback from WebView page events. A page start sets
 * showDealingTip and opens the tip, and a finish clears the flag and closes the tip. A received
 * error also closes the tip. Both a reported error and a finish with loadStopped set call the
 * listener's onError, when a listener is set.
 */
package com.torbedor.iReader.market;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the waiting tip while a page loads; a page that fails, or whose loading the user stopped,
 * brings up the error view.
 */
final class MarketWebViewClient extends WebViewClient {
    final MarketWebView view;

    MarketWebViewClient(MarketWebView view) {
        this.view = view;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        view.showDealingTip = true;
        MarketWebView.openDealingTip(view);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        view.showDealingTip = false;
        MarketWebView.closeDealingTip(view);
        // loadStopped is set elsewhere; a finish while it holds counts as a failure.
        if (view.loadStopped && view.listener != null) {
            view.listener.onError();
        }
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        MarketWebView.closeDealingTip(view);
        if (view.listener != null) {
            view.listener.onError();
        }
    }
}
