/*
 * Click handler for an installed app's row: it asks UpdateUtil.open to launch the package named in
 * the row's UpdateInfo, with the adapter's activity as context.
 */
package com.torbedor.iReader.market;

import android.view.View;

import com.torbedor.iReader.update.UpdateInfo;
import com.torbedor.iReader.update.UpdateUtil;

/**
 * The row's open button (the app is installed): starts the app.
 */
final class OpenButtonListener implements View.OnClickListener {
    final MarketAdapter adapter;
    private final UpdateInfo info;

    OpenButtonListener(MarketAdapter adapter, UpdateInfo info) {
        this.adapter = adapter;
        this.info = info;
    }

    @Override
    public final void onClick(View v) {
        UpdateUtil.open(adapter.activity, info.packageName);
    }
}
