/*
 * Drives one resumable download of a market APK and reports its lifecycle to the DownloadManager's
 * listener and to UpdateDownloadDao. A task copies the caller's UpdateInfo, measures what already
 * sits in the temporary file, and asks a Downloader for the rest with an HTTP Range header. The
 * static onDownload methods are the hooks for progress, error and completion. downloadState is 1
 * while running, 2 when paused or failed, 4 when complete and 0 when cancelled, and is saved at
 * each change except cancel, which deletes the record.
 */
package com.torbedor.iReader.market;

import android.text.TextUtils;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.net.Downloader;
import com.torbedor.iReader.util.FileUtil;
import com.torbedor.iReader.update.UpdateDownloadDao;
import com.torbedor.iReader.update.UpdateInfo;
import com.torbedor.iReader.update.UpdateUtil;

public final class DownloadTask
{

    /**
     * The task's own copy of the record, so later changes by the caller do not reach it;
     * DownloadManager.addTask may swap in a newer record for the same path.
     */
    public UpdateInfo info;
    /**
     * Time of the last onProgress call, used to throttle progress notifications.
     */
    long lastProgressTime;
    Downloader downloader;
    int errorCount;

    public DownloadTask(UpdateInfo updateInfo)
    {
        lastProgressTime = 0;
        info = new UpdateInfo();
        info.appId = updateInfo.appId;
        info.fileName = updateInfo.fileName;
        info.filePathName = updateInfo.filePathName;
        // The temporary path is recomputed from the final path rather than copied from the
        // caller's record.
        info.filePathNameTemp = AppPaths.getTempPath(info.filePathName);
        info.description = updateInfo.description;
        info.downloadUrl = updateInfo.downloadUrl;
        info.imageIcon = updateInfo.imageIcon;
        // State 5, which the market list treats as an installed app, is not carried over; the copy
        // keeps whatever a fresh UpdateInfo starts with.
        if (updateInfo.downloadState != 5)
        {
            info.downloadState = updateInfo.downloadState;
        }
        info.packageName = updateInfo.packageName;
        info.versionCode = updateInfo.versionCode;
        info.versionName = updateInfo.versionName;
        info.fileSize = updateInfo.fileSize;
        info.packageType = updateInfo.packageType;
        info.totalSize = updateInfo.totalSize;
        // Resumption starts from the bytes already on disk. With 300000 of 1000000 bytes present,
        // progress is getProgress(300000, 1000000), and startDownload then requests bytes=300000-.
        info.downloadedBytes = (int) FileUtil.getFileLength(info.filePathNameTemp);
        info.startSize = info.downloadedBytes;
        info.progress = UpdateUtil.getProgress(info.downloadedBytes, info.totalSize);
        info.callbackUrl = updateInfo.callbackUrl;
        info.softName = updateInfo.softName;
        info.virturlCount = updateInfo.virturlCount;
        info.classifyId = updateInfo.classifyId;
        info.isGive = updateInfo.isGive;
        errorCount = 0;
    }

    static void onDownloadError(DownloadTask task)
    {
        // Pausing with notification calls onPause first, then the record is saved in the paused
        // state 2, and onError follows.
        task.pause(true);
        UpdateDownloadDao.save(task.info, task.info.packageType);
        DownloadManager downloadManager = DownloadManager.getInstance();
        synchronized (downloadManager)
        {
            DownloadListener listener = downloadManager.getListener();
            if (listener != null)
            {
                listener.onError(task.info);
            }
        }
    }

    static void onDownloadProgress(DownloadTask task)
    {
        // Progress is measured from the temporary file's length, not from a byte counter. A call
        // that arrives 100 ms after the last notification still updates these fields, but sends
        // nothing to the listener.
        task.info.downloadedBytes = (int) FileUtil.getFileLength(task.info.filePathNameTemp);
        task.info.progress = UpdateUtil.getProgress(task.info.downloadedBytes, task.info.totalSize);
        DownloadManager downloadManager = DownloadManager.getInstance();
        synchronized (downloadManager)
        {
            DownloadListener listener = downloadManager.getListener();
            // notify at most once every 250 ms
            if (listener != null && System.currentTimeMillis() - task.lastProgressTime >= 250L)
            {
                task.lastProgressTime = System.currentTimeMillis();
                listener.onProgress(task.info);
            }
        }
    }

    static void onDownloadComplete(DownloadTask task)
    {
        // The complete state is saved before the listener hears of it.
        task.info.downloadState = 4;
        UpdateDownloadDao.save(task.info, task.info.packageType);
        DownloadManager downloadManager = DownloadManager.getInstance();
        synchronized (downloadManager)
        {
            DownloadListener listener = downloadManager.getListener();
            if (listener != null)
            {
                listener.onComplete(task.info);
            }
        }
        // The download callback is sent only for market records that have a callback URL and a
        // live downloader, with &app_callback_type=download appended to that URL.
        if (task.info.packageType.equals("market") && !TextUtils.isEmpty(task.info.callbackUrl) && task.downloader != null)
        {
            String callbackUrl = new StringBuilder(String.valueOf(task.info.callbackUrl))
                    .append("&app_callback_type=download").toString();
            String logMessage = "callbackUrl" + callbackUrl;
            task.downloader.request(callbackUrl);
        }
    }

    /**
     * Any earlier Downloader is cancelled before the new one is built, so one task never drives
     * two transfers into the same temporary file.
     */
    private void initDownloader()
    {
        if (downloader != null)
        {
            downloader.cancel();
            downloader = null;
        }
        downloader = new Downloader();
        downloader.setListener(new DownloadProgressListener(this));
    }

    /**
     * Order: mark running, notify onStart, save, and then request from downloadedBytes. This uses
     * the byte count last measured, whereas resumeDownload measures the file again first.
     */
    public final void startDownload()
    {
        info.downloadState = 1;
        DownloadManager downloadManager = DownloadManager.getInstance();
        synchronized (downloadManager)
        {
            DownloadListener listener = downloadManager.getListener();
            if (listener != null)
            {
                listener.onStart(info);
            }
        }
        UpdateDownloadDao.save(info, info.packageType);
        initDownloader();
        StringBuilder range = new StringBuilder("bytes=");
        range.append(info.downloadedBytes).append('-');
        downloader.addHeader("Range", range.toString());
        downloader.download(info.downloadUrl, info.filePathNameTemp);
    }

    /**
     * Errors pass true and manager pauses pass false. The downloader is cancelled but, unlike in
     * cancel, not released.
     */
    public final void pause(boolean notifyListener)
    {
        info.downloadState = 2;
        if (notifyListener)
        {
            DownloadManager downloadManager = DownloadManager.getInstance();
            synchronized (downloadManager)
            {
                DownloadListener listener = downloadManager.getListener();
                if (listener != null)
                {
                    listener.onPause(info);
                }
            }
        }
        if (downloader != null)
        {
            downloader.cancel();
            downloader = null;
        }
    }

    protected final void resumeDownload()
    {
        // go on from what a paused or failed transfer left in the temporary file
        info.downloadedBytes = (int) FileUtil.getFileLength(info.filePathNameTemp);
        info.downloadState = 1;
        DownloadManager downloadManager = DownloadManager.getInstance();
        // Unlike the other methods, this one reads and calls the listener without holding the
        // manager's monitor.
        DownloadListener listener = downloadManager.getListener();
        if (listener != null)
        {
            listener.onStart(info);
        }
        UpdateDownloadDao.save(info, info.packageType);
        initDownloader();
        StringBuilder range = new StringBuilder("bytes=");
        range.append(info.downloadedBytes).append('-');
        downloader.addHeader("Range", range.toString());
        downloader.download(info.downloadUrl, info.filePathNameTemp);
    }

    public final void resume()
    {
        resumeDownload();
    }

    /**
     * Sets state 0, calls onCancel, and deletes the stored record before stopping the transfer.
     * The temporary file is not removed here.
     */
    public final void cancel()
    {
        info.downloadState = 0;
        DownloadManager downloadManager = DownloadManager.getInstance();
        synchronized (downloadManager)
        {
            DownloadListener listener = downloadManager.getListener();
            if (listener != null)
            {
                listener.onCancel(info);
            }
        }
        UpdateDownloadDao.delete(info, info.packageType);
        if (downloader != null)
        {
            downloader.cancel();
            downloader.release();
            downloader = null;
        }
    }
}
