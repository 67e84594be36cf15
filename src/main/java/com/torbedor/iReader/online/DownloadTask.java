/*
 * Drives one Downloader per run and keeps its state in a DownloadInfo that callers read through
 * getDownloadInfo. init must run before start. start, resume and pause first release any running
 * Downloader, so a task has at most one active request. A saved result replaces the target with
 * the temp file and then fires the empty hooks in a fixed order for subclasses to fill. Any other
 * result sets status 2 and calls onFailed.
 */
package com.torbedor.iReader.online;

import java.io.File;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.net.Downloader;
import com.torbedor.iReader.net.ProgressListener;

/**
 * One file download of a DownloadQueue, keyed by its target path. The file is fetched into
 * AppPaths.getTempPath(path) (a resumable task goes on from what is there) and moved to the
 * path when complete; then the hooks registerBook, onFinished, onSuccess and run follow.
 */
public class DownloadTask implements ProgressListener {
    protected String url;
    protected String filePathName;
    private int type;
    private boolean resumable;
    private final DownloadInfo info = new DownloadInfo();
    private Downloader downloader;

    public void init(String url, String path, int type, boolean resumable) {
        this.url = url;
        this.filePathName = path;
        this.type = type;
        this.resumable = resumable;
        info.filePath = path;
        info.status = 3;
    }

    public DownloadInfo getDownloadInfo() {
        return info;
    }

    public String getTargetPath() {
        return filePathName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isRunning() {
        return info.status == 1;
    }

    public void onAdded() {
    }

    public void start() {
        // A non-resumable task discards any partial temp file first, so the length read below is 0
        // and no Range header is sent.
        String temp = AppPaths.getTempPath(filePathName);
        if (!resumable) {
            new File(temp).delete();
        }
        release();
        info.status = 1;
        downloader = new Downloader();
        long done = new File(temp).length();
        // Example: 4096 bytes already in the temp file give the header "bytes=4096-", which asks
        // the server for the rest of the file.
        if (done > 0) {
            downloader.addHeader("Range", "bytes=" + done + "-");
        }
        downloader.setListener(this);
        downloader.download(url, temp);
    }

    public void pause() {
        release();
        // A finished task (status 0) keeps its status. Any other task gets 2, the same status a
        // failed result sets.
        if (info.status != 0) {
            info.status = 2;
        }
    }

    public void resume() {
        start();
    }

    /** Stops the task and deletes what it has fetched. */
    public void remove() {
        release();
        new File(AppPaths.getTempPath(filePathName)).delete();
    }

    public void release() {
        if (downloader != null) {
            downloader.release();
            downloader = null;
        }
    }

    @Override
    public void onFeedbackResult(int code, Object data) {
        // The Downloader has delivered its result, so the reference is dropped and a later release
        // does not touch it.
        downloader = null;
        if (code != Downloader.SAVED) {
            info.status = 2;
            onFailed();
            return;
        }
        File temp = new File(AppPaths.getTempPath(filePathName));
        File file = new File(filePathName);
        // Any old file at the target is removed before the temp file is renamed onto it.
        file.delete();
        temp.renameTo(file);
        info.fileTotalSize = (int) file.length();
        info.fileCurrSize = info.fileTotalSize;
        onFileTotalSize();
        // Status 0 is set before notifyProgress, so whatever it informs sees the finished state.
        // The hooks then run in this order.
        info.status = 0;
        notifyProgress();
        registerBook();
        onFinished();
        onSuccess();
        run();
    }

    protected void onFileTotalSize() {
    }

    protected void onFailed() {
    }

    protected void notifyProgress() {
    }

    public void onFinished() {
    }

    public void onSuccess() {
    }

    public void run() {
    }

    public void registerBook() {
    }
}
