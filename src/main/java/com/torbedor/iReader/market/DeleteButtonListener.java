/*
 * Cancels the app's download task, then removes both its finished file and its temporary file;
 * each delete is skipped when the file is not there.
 */
package com.torbedor.iReader.market;

import android.view.View;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.update.UpdateInfo;
import com.torbedor.iReader.util.FileUtil;

/**
 * The opened row's delete button: stops the download, drops its record and its files.
 */
final class DeleteButtonListener implements View.OnClickListener {
    final MarketAdapter adapter;
    private final UpdateInfo info;

    DeleteButtonListener(MarketAdapter adapter, UpdateInfo info) {
        this.adapter = adapter;
        this.info = info;
    }

    @Override
    public final void onClick(View v) {
        DownloadManager.getInstance().cancelTask(info);
        FileUtil.deleteFileIfExists(info.filePathName);
        // The temporary path is derived from filePathName, so both deletes depend on that one
        // field.
        FileUtil.deleteFileIfExists(AppPaths.getTempPath(info.filePathName));
    }
}
