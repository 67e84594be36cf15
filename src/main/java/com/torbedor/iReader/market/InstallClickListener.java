/*
 * Click handler for a finished download. It passes the adapter's activity and the app's file path
 * to UpdateUtil.install. It is itself the InstallListener, so a failed install comes back to
 * onInstallError, and the adapter then shows its question for the same app.
 */
package com.torbedor.iReader.market;

import android.view.View;

import com.torbedor.iReader.update.UpdateInfo;
import com.torbedor.iReader.update.UpdateUtil;

/**
 * The row's install button (the download is complete): hands the file to the installer, or asks
 * what to do with a file that is no installable package.
 */
final class InstallClickListener implements View.OnClickListener, InstallListener {
    final MarketAdapter adapter;
    private final UpdateInfo info;

    InstallClickListener(MarketAdapter adapter, UpdateInfo info) {
        this.adapter = adapter;
        this.info = info;
    }

    @Override
    public final void onClick(View v) {
        UpdateUtil.install(adapter.activity, info.filePathName, this);
    }

    @Override
    public final void onInstallError() {
        adapter.showInstallError(info);
    }
}
