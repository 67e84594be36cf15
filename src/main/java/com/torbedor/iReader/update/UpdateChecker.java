/*
 * Singleton that drives the update check. setListener cancels any earlier request and, when a
 * network is available, fetches version data; a VersionCheckListener receives the reply.
 * startUpdate and checkAndResume look for the DownloadManager task with the same file path. If
 * that task is in state 4 and its file exists and passes the APK check, the UpdateCallback gets
 * state 4. If the check fails, the task is removed and the stored update key is cleared. The
 * constructor creates the update directory once, when the instance is first built.
 */
package com.torbedor.iReader.update;

import android.content.Context;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.UrlConfig;
import com.torbedor.iReader.database.PreferenceStore;
import com.torbedor.iReader.net.Downloader;
import com.torbedor.iReader.util.FileUtil;

import java.util.ArrayList;

public final class UpdateChecker {
	public UpdateCallback listener;
	private Downloader downloader;
	private static UpdateChecker instance = null;

	private UpdateChecker() {
		FileUtil.createDirectory(AppPaths.getUpdateDir());
	}

	/**
	 * Synchronized, so concurrent first calls cannot create two instances.
	 */
	public synchronized static UpdateChecker getInstance() {
		if (instance == null) {
			instance = new UpdateChecker();
		}
		return instance;
	}

	/**
	 * 1.检查版本 2.如果该版本有存在则直接安装 3.无则开始下载
	 */
	public final void startUpdate(Context context, UpdateInfo info,DownloadCallback downloadCallback, UpdateCallback callback) {

		DownloadManager.getInstance().setCallback(downloadCallback);
		listener = callback;
		ArrayList<UpdateInfo> taskList = DownloadManager.getInstance().getTasks();
		if (info != null) {
			// Stops at the first task with the same path. A match that is not in state 4, or whose
			// file is gone, breaks out and reaches callback 5, the same as when no task matches. A
			// null info does nothing at all.
			for (UpdateInfo task : taskList) {
				if (!info.filePathName.equals(task.filePathName)) {
					continue;
				}
				if (task.downloadState == 4 && FileUtil.isExistingFile(info.filePathName)) {
					if (UpdateUtil.isApkValid(context.getApplicationContext(), info.filePathName)) {
						if (listener != null) {
							listener.onStateChanged(4, info);
						}
						return;
					}
					DownloadManager.getInstance().removeTask(task);
					PreferenceStore.getInstance().putString("UPDATE_KEY_PFE_KEY", "");
					return;
				}
				break;
			}
			// 如果该版本文件不存在则开始下载
			if (listener != null) {
				listener.onStateChanged(5, info);
			}
		}
	}

	public final void setListener(UpdateCallback listener) {

		this.listener = listener;
		if (this.downloader != null) {
			this.downloader.cancel();
		}
		int netState = Device.getCurrentNetworkType();
		// A network type of -1 ends the call with no request, but by then the listener is set and
		// the old downloader is cancelled.
		if (netState == -1) {
			// 网络不可用
			return;
		}
		this.downloader = new Downloader();
		VersionCheckListener vListener = new VersionCheckListener(this);
		this.downloader.setListener(vListener);

		final String sUrl = UrlConfig.buildUrl(UrlConfig.getBaseUrl());
		this.downloader.request(sUrl);
	}

	/**
	 * Returns true only when a matching task is in state 4 and its file exists, whether the APK
	 * check passed (callback 4) or failed (task removed, key cleared). Every other case returns
	 * false with no callback. Unlike startUpdate, it leaves the DownloadManager callback as it
	 * was.
	 */
	public final boolean checkAndResume(Context context, UpdateInfo info, UpdateCallback callback) {

		listener = callback;
		ArrayList<UpdateInfo> taskList = DownloadManager.getInstance().getTasks();
		if (info != null) {
			for (UpdateInfo task : taskList) {
				if (info.filePathName.equals(task.filePathName)) {
					if (task.downloadState == 4) {
						if (FileUtil.isExistingFile(info.filePathName)) {
							if (UpdateUtil.isApkValid(context.getApplicationContext(), info.filePathName)) {
								if (listener != null) {
									listener.onStateChanged(4, info);
								}
							} else {
								DownloadManager.getInstance().removeTask(task);
								PreferenceStore.getInstance().putString("UPDATE_KEY_PFE_KEY", "");
							}
							return true;
						}
					}

					return false;
				}
			}

			return false;
		}
		return false;
	}


}
