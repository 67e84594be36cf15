/*
 * Acts on the loading dialog's callback: it stops the web view's load, and sets loadStopped only
 * when showDealingTip is set.
 */
package com.torbedor.iReader.market;

import com.torbedor.iReader.ui.extension.alert.DialogCallback;

final class StopLoadingCallback implements DialogCallback
{

    final MarketWebView view;

    StopLoadingCallback(MarketWebView view)
    {
        this.view = view;
    }

    @Override
    public final void onAction(Object param)
    {
        if (view.showDealingTip)
        {
            view.loadStopped = true;
        }
        view.stopLoading();
    }
}
