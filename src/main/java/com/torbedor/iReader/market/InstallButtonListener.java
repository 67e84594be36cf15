/*
 * Click handler that asks the shared DownloadManager to resume the download of the row's app,
 * naming the task by its filePathName.
 */
package com.torbedor.iReader.market;

import android.view.View;

import com.torbedor.iReader.update.UpdateInfo;

/**
 * The row's download button (shown while the app is not downloading): goes on with the download.
 */
final class InstallButtonListener implements View.OnClickListener {
    final MarketAdapter adapter;
    private final UpdateInfo info;

    InstallButtonListener(MarketAdapter adapter, UpdateInfo info) {
        this.adapter = adapter;
        this.info = info;
    }

    @Override
    public final void onClick(View v) {
        DownloadManager.getInstance().resumeTask(info.filePathName);
    }
}
