/*
 * Moves the downloaded temp file into place only on code 7 and deletes it otherwise. The day is
 * recorded in both cases, so after a failure the next try waits until the next day.
 */
package com.torbedor.iReader.config;

import com.torbedor.iReader.database.PreferenceStore;
import com.torbedor.iReader.net.ProgressListener;
import com.torbedor.iReader.util.DisplayUtil;
import com.torbedor.iReader.util.FileUtil;

/**
 * Ends a splash image download: the finished file takes its place and the day is recorded, so the
 * download is tried once a day.
 */
final class SplashDownloadCallback implements ProgressListener {
    final RemoteControlManager owner;
    /**
     * The download target; the final file at path is replaced only when the download succeeds.
     */
    private final String tmpPath;
    private final String path;

    SplashDownloadCallback(RemoteControlManager owner, String tmpPath, String path) {
        this.owner = owner;
        this.tmpPath = tmpPath;
        this.path = path;
    }

    @Override
    public final void onFeedbackResult(int code, Object data) {
        if (code == 7) {
            FileUtil.renameFile(tmpPath, path);
        } else {
            FileUtil.deleteFileIfExists(tmpPath);
        }
        PreferenceStore.getInstance().putInt("KeySplashControlDate", DisplayUtil.today());
    }
}
