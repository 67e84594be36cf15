/*
 * Click handler for the retry button: it sends message 115 through AppContext, then reloads the
 * screen's webView.
 */
package com.torbedor.iReader.market;

import android.view.View;

import com.torbedor.iReader.app.AppContext;

/**
 * The error view's retry button: hides the error view (message 115) and loads the page again.
 */
final class RetryClickListener implements View.OnClickListener {
    final MarketActivity activity;

    RetryClickListener(MarketActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        AppContext.sendEmptyMessage(115);
        activity.webView.reload();
    }
}
