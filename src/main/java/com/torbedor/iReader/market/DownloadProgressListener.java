/*
 * Finishes each market download from the Downloader code it hears. Code 7 renames the temporary
 * file to the final name, records the full size and completes the task. Code 0 resumes until
 * errorCount reaches 3, then reports an error. Any other code is ignored.
 */
package com.torbedor.iReader.market;

import com.torbedor.iReader.net.ProgressListener;
import com.torbedor.iReader.util.FileUtil;

/**
 * Ends a market or plug-in download: the complete temporary file takes the file's name; a failed
 * transfer is resumed up to three times, then paused as an error.
 */
final class DownloadProgressListener implements ProgressListener {
    final DownloadTask task;

    DownloadProgressListener(DownloadTask task) {
        this.task = task;
    }

    @Override
    public final void onFeedbackResult(int code, Object data) {
        if (code == 7) {
            FileUtil.renameFile(task.info.filePathNameTemp, task.info.filePathName);
            // The byte count is read from the renamed file, so it matches what is on disk.
            task.info.downloadedBytes = (int) FileUtil.getFileLength(task.info.filePathName);
            task.info.progress = 100;
            DownloadTask.onDownloadComplete(task);
        } else if (code == 0) {
            // The temporary file's length is recorded before resuming, so the count shows what was
            // kept.
            task.info.downloadedBytes = (int) FileUtil.getFileLength(task.info.filePathNameTemp);
            // With errorCount at 0, failures one to three each raise it and resume; the fourth
            // calls onDownloadError.
            if (task.errorCount < 3) {
                task.errorCount++;
                task.resumeDownload();
            } else {
                DownloadTask.onDownloadError(task);
            }
        }
    }
}
