/*
 * Completion callback for one zipped log upload. Whatever the result code, it deletes the zip and
 * wakes the thread waiting on the shared lock, so the upload loop can go on.
 */
package com.torbedor.iReader.datacollect;

import com.torbedor.iReader.database.PreferenceStore;
import com.torbedor.iReader.net.ProgressListener;
import com.torbedor.iReader.util.FileUtil;

import java.util.Date;

/**
 * Ends the upload of one zipped log file: the zip is removed, a sent file marks today's report
 * done, and the waiting upload thread is woken for the next file.
 */
final class UploadListener implements ProgressListener {
    final DataCollectUploadTask task;
    private final Object lock;
    private final String zipPath;

    UploadListener(DataCollectUploadTask task, Object lock, String zipPath) {
        this.task = task;
        this.lock = lock;
        this.zipPath = zipPath;
    }

    @Override
    public final void onFeedbackResult(int code, Object data) {
        FileUtil.deleteFileIfExists(zipPath);
        if (code == 5) {
            Date date = new Date();
            // getMonth is zero-based (0 to 11) while getDate is the day of the month (1 to 31), so
            // a reader must compare with the same methods.
            PreferenceStore.getInstance().putInt("ActionDateManager.1000.update_month", date.getMonth());
            PreferenceStore.getInstance().putInt("ActionDateManager.1000.update_day", date.getDate());
        }
        // notify must be called while holding the lock, or it throws IllegalMonitorStateException.
        // It wakes one waiting thread.
        synchronized (lock) {
            lock.notify();
        }
    }
}
