/*
 * Forwards clicks on the title's back button to the market activity's goBack.
 */
package com.torbedor.iReader.market;

import android.view.View;

/**
 * The title's back button: the page before, or out of the market.
 */
final class BackClickListener implements View.OnClickListener {
    final MarketActivity activity;

    BackClickListener(MarketActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.goBack();
    }
}
