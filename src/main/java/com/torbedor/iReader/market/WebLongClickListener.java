/*
 * Long-press handler for the market page's view.
 */
package com.torbedor.iReader.market;

import android.view.View;

/**
 * Takes long presses on the page, so that no text selection or link menu comes up.
 */
final class WebLongClickListener implements View.OnLongClickListener {
    final MarketActivity activity;

    WebLongClickListener(MarketActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View v) {
        // Returning true consumes the event, so the view's own long-press handling never runs.
        return true;
    }
}
