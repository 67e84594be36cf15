/*
 * WebViewListener that passes a page error straight to MarketActivity.showError for its screen.
 */
package com.torbedor.iReader.market;

/**
 * Shows the market screen's error view (with its retry button) when the page fails.
 */
final class MarketWebListener implements WebViewListener {
    final MarketActivity activity;

    MarketWebListener(MarketActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onError() {
        MarketActivity.showError(activity);
    }
}
