/*
 * Click handler for the title that calls scrollToTop on the market screen's webView.
 */
package com.torbedor.iReader.market;

import android.view.View;

/**
 * A tap on the title scrolls the page back to its top.
 */
final class TitleClickListener implements View.OnClickListener {
    final MarketActivity activity;

    TitleClickListener(MarketActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.webView.scrollToTop();
    }
}
