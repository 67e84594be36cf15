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

    public UpdateInfo info;
    long lastProgressTime;
    Downloader downloader;
    int errorCount;

    public DownloadTask(UpdateInfo updateInfo)
    {
        lastProgressTime = 0;
        info = new UpdateInfo();
        info.id = updateInfo.id;
        info.fileName = updateInfo.fileName;
        info.filePath = updateInfo.filePath;
        info.tmpPath = AppPaths.getTempPath(info.filePath);
        info.introduce = updateInfo.introduce;
        info.downloadUrl = updateInfo.downloadUrl;
        info.iconUrl = updateInfo.iconUrl;
        if (updateInfo.status != 5)
        {
            info.status = updateInfo.status;
        }
        info.packageName = updateInfo.packageName;
        info.versionCode = updateInfo.versionCode;
        info.version = updateInfo.version;
        info.sizeText = updateInfo.sizeText;
        info.source = updateInfo.source;
        info.totalSize = updateInfo.totalSize;
        info.downloadedSize = (int) FileUtil.getFileLength(info.tmpPath);
        info.startSize = info.downloadedSize;
        info.progress = UpdateUtil.getProgress(info.totalSize, info.downloadedSize);
        info.callbackUrl = updateInfo.callbackUrl;
        info.softName = updateInfo.softName;
        info.virtualCount = updateInfo.virtualCount;
        info.classifyId = updateInfo.classifyId;
        info.isGive = updateInfo.isGive;
        errorCount = 0;
    }

    static void onDownloadError(DownloadTask task)
    {
        task.pause(true);
        UpdateDownloadDao.save(task.info, task.info.source);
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
        task.info.downloadedSize = (int) FileUtil.getFileLength(task.info.tmpPath);
        task.info.progress = UpdateUtil.getProgress(task.info.totalSize, task.info.downloadedSize);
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
        task.info.status = 4;
        UpdateDownloadDao.save(task.info, task.info.source);
        DownloadManager downloadManager = DownloadManager.getInstance();
        synchronized (downloadManager)
        {
            DownloadListener listener = downloadManager.getListener();
            if (listener != null)
            {
                listener.onComplete(task.info);
            }
        }
        if (task.info.source.equals("market") && !TextUtils.isEmpty(task.info.callbackUrl) && task.downloader != null)
        {
            String callbackUrl = new StringBuilder(String.valueOf(task.info.callbackUrl))
                    .append("&app_callback_type=download").toString();
            String logMessage = "callbackUrl" + callbackUrl;
            task.downloader.sendRequest(callbackUrl);
        }
    }

    private void initDownloader()
    {
        if (downloader != null)
        {
            downloader.stop();
            downloader = null;
        }
        downloader = new Downloader();
        downloader.setListener(new DownloadProgressListener(this));
    }

    public final void startDownload()
    {
        info.status = 1;
        DownloadManager downloadManager = DownloadManager.getInstance();
        synchronized (downloadManager)
        {
            DownloadListener listener = downloadManager.getListener();
            if (listener != null)
            {
                listener.onStart(info);
            }
        }
        UpdateDownloadDao.save(info, info.source);
        initDownloader();
        StringBuilder range = new StringBuilder("bytes=");
        range.append(info.downloadedSize).append('-');
        downloader.addHeader("Range", range.toString());
        downloader.start(info.downloadUrl, info.tmpPath);
    }

    public final void pause(boolean listener)
    {
        info.status = 2;
        if (listener)
        {
            DownloadManager downloadManager = DownloadManager.getInstance();
            synchronized (downloadManager)
            {
                DownloadListener listener2 = downloadManager.getListener();
                if (listener2 != null)
                {
                    listener2.onPause(info);
                }
            }
        }
        if (downloader != null)
        {
            downloader.stop();
            downloader = null;
        }
    }

    protected final void resumeDownload()
    {
        info.status = 1;
        DownloadManager downloadManager = DownloadManager.getInstance();
        DownloadListener listener = downloadManager.getListener();
        if (listener != null)
        {
            listener.onStart(info);
        }
        UpdateDownloadDao.save(info, info.source);
        initDownloader();
        StringBuilder range = new StringBuilder("bytes=");
        range.append(info.downloadedSize).append('-');
        downloader.addHeader("Range", range.toString());
        downloader.start(info.downloadUrl, info.tmpPath);
    }

    public final void resume()
    {
        pause(true);
    }

    public final void cancel()
    {
        info.status = 0;
        DownloadManager downloadManager = DownloadManager.getInstance();
        synchronized (downloadManager)
        {
            DownloadListener listener = downloadManager.getListener();
            if (listener != null)
            {
                listener.onCancel(info);
            }
        }
        UpdateDownloadDao.delete(info, info.source);
        if (downloader != null)
        {
            downloader.stop();
            downloader.release();
            downloader = null;
        }
    }
}
