/*
 * Click handler that pauses the row's download in DownloadManager, found by file path.
 */
package com.torbedor.iReader.market;

import android.view.View;

import com.torbedor.iReader.update.UpdateInfo;

/**
 * The row's progress button: pauses the download. The task is paused without telling the
 * listeners, so the row shows the pause itself.
 */
final class PauseButtonListener implements View.OnClickListener {
    final MarketAdapter adapter;
    private final UpdateInfo info;

    PauseButtonListener(MarketAdapter adapter, UpdateInfo info) {
        this.adapter = adapter;
        this.info = info;
    }

    @Override
    public final void onClick(View v) {
        DownloadManager.getInstance().pauseTask(info.filePathName);
        // No listener hears this pause, so the state is set to 2 here and the list redrawn;
        // otherwise the row would still show the download running.
        info.downloadState = 2;
        adapter.notifyDataSetChanged();
    }
}
