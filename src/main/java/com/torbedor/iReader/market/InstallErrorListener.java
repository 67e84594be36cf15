/*
 * Handles the yes/no answer in the install-error dialog. The dialog always closes. Only a true
 * value cancels the app's download in DownloadManager and deletes both its finished file and its
 * temporary file.
 */
package com.torbedor.iReader.market;

import android.view.View;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.ui.extension.alert.AlertDialog2;
import com.torbedor.iReader.ui.extension.view.listener.CompoundChangeListener;
import com.torbedor.iReader.update.UpdateInfo;
import com.torbedor.iReader.util.FileUtil;

/**
 * The answer to the install-error question asked by the screen or the list: yes deletes the
 * download.
 */
final class InstallErrorListener implements CompoundChangeListener {
    private final AlertDialog2 dialog;
    private final UpdateInfo info;

    InstallErrorListener(AlertDialog2 dialog, UpdateInfo info) {
        this.dialog = dialog;
        this.info = info;
    }

    @Override
    public final void onCompoundChanged(View view, CharSequence name, int index, Object value) {
        dialog.dismiss();
        // value is cast and unboxed, so it must be a non-null Boolean.
        if ((Boolean) value) {
            DownloadManager.getInstance().cancelTask(info);
            FileUtil.deleteFileIfExists(info.filePathName);
            FileUtil.deleteFileIfExists(AppPaths.getTempPath(info.filePathName));
        }
    }
}
