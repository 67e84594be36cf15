/*
 * Wraps one update-package download. The constructor copies a stored UpdateInfo into a new record
 * and takes the resume point from the temp file already on disk. start and resume open a new
 * Downloader that asks for the bytes from that point on. pauseTask and stop cancel the connection
 * and report state changes through the DownloadManager callback, which is always read while
 * holding the DownloadManager instance lock. start also saves the record to the database, and stop
 * deletes it.
 */
package com.torbedor.iReader.update;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.net.Downloader;
import com.torbedor.iReader.util.FileUtil;

public final class DownloadTask {
	int retryCount;
	public UpdateInfo info;

	Downloader downloader;

	/**
	 * Builds its own UpdateInfo rather than keeping the caller's, so later state changes here
	 * leave the passed object alone. downloadedBytes comes from the current temp-file length, so a
	 * partial file from an earlier run sets where the download resumes; a 300-byte temp file gives
	 * downloadedBytes and progress of 300.
	 */
	public DownloadTask(UpdateInfo info) {
		super();

		this.info = new UpdateInfo();
		this.info.filePathNameTemp = AppPaths.getTempPath(info.filePathName);
		this.info.fileName = info.fileName;
		this.info.filePathName = info.filePathName;
		this.info.description = info.description;
		this.info.downloadUrl = info.downloadUrl;
		this.info.imageIcon = info.imageIcon;
		// A source state of 5 is not copied, so the new record keeps the value a fresh UpdateInfo
		// starts with.
		if (info.downloadState != 5) {
			this.info.downloadState = info.downloadState;
		}
		this.info.packageName = info.packageName;
		this.info.versionCode = info.versionCode;
		this.info.versionName = info.versionName;
		this.info.packageType = info.packageType;
		this.info.totalSize = info.totalSize;
		this.info.downloadedBytes = (int) FileUtil.getFileLength(this.info.filePathNameTemp);
		this.info.segmentSize = UpdateUtil.calcSegmentSize(this.info.totalSize, this.info.downloadedBytes);
		this.info.progress = this.info.downloadedBytes;

		retryCount = 0;
	}

	// 暂停下载，取消当前连接并通知回调
	static void pauseTask(DownloadTask task) {
		task.info.downloadState = 2;
		synchronized (DownloadManager.getInstance()) {
			DownloadCallback callback = DownloadManager.getInstance().getCallback();
			if (callback != null) {
				callback.onStateChanged(4, task.info);
			}
		}
		if (task.downloader != null) {
			task.downloader.cancel();
		}
		task.retryCount = 0;
		synchronized (DownloadManager.getInstance()) {
			DownloadCallback callback = DownloadManager.getInstance().getCallback();
			if (callback != null) {
				callback.onStateChanged(3, task.info);
			}
		}
	}

	/**
	 * Cancels any earlier Downloader first so each task has at most one live connection, then
	 * binds a progress listener to this task.
	 */
	private void createDownloader() {
		if (downloader != null) {
			downloader.cancel();
			downloader = null;
		}
		downloader = new Downloader();
		DownloadProgressListener listener = new DownloadProgressListener(this);
		downloader.setListener(listener);
	}

	public final void start() {
		createDownloader();
		this.info.downloadState = 1;
		// 设置range的head，实现断点续传功能。
		String startPos = "bytes=" + info.downloadedBytes + "-";
		downloader.addHeader("Range", startPos);
		downloader.download(this.info.downloadUrl, this.info.filePathNameTemp);

		// 保存下载记录到数据库
		UpdateDownloadDao.save(this.info, "update");
	}

	protected final void resume() {
		createDownloader();
		this.info.downloadState = 1;
		// 设置range的head，实现断点续传功能。
		String startPos = "bytes=" + info.downloadedBytes + "-";
		downloader.addHeader("Range", startPos);
		downloader.download(info.downloadUrl, info.filePathNameTemp);
	}

	public final void stop() {
		info.downloadState = 0;

		synchronized (DownloadManager.getInstance()) {
			DownloadCallback callback = DownloadManager.getInstance().getCallback();
			if (callback != null) {
				callback.onStateChanged(5, info);
			}
		}

		UpdateDownloadDao.delete(info, "update");
		if (downloader != null) {
			downloader.cancel();
			downloader.release();
		}
	}
}
