/*
 * Keeps one shared list of DownloadTask objects, one per target file path, inside a lazily created
 * singleton whose constructor starts a background thread to refill it. Every public method that
 * touches the list locks the manager, and findTask, which takes no lock, is called only from those
 * methods. The callback is read under the same lock, which DownloadProgressListener also takes.
 */
package com.torbedor.iReader.update;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The update downloads: restored from the appdownload table at start, one task per file.
 */
public final class DownloadManager {
	private static DownloadManager instance;
	private final ArrayList<DownloadTask> tasks = new ArrayList<DownloadTask>();
	private DownloadCallback callback;

	private DownloadManager() {
		// The restore runs on its own thread, so getInstance returns without waiting for it.
		new Thread(new RestoreDownloadsTask(this)).start();
	}

	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	public synchronized DownloadCallback getCallback() {
		return callback;
	}

	public synchronized void setCallback(DownloadCallback callback) {
		this.callback = callback;
	}

	/** The task of the file at path, or null. */
	private DownloadTask findTask(String path) {
		for (DownloadTask task : tasks) {
			if (task.info.filePathName.equals(path)) {
				return task;
			}
		}
		return null;
	}

	/**
	 * Returns a fresh list of the infos, so callers can iterate it without holding the lock.
	 */
	public synchronized ArrayList<UpdateInfo> getTasks() {
		ArrayList<UpdateInfo> infos = new ArrayList<UpdateInfo>();
		for (DownloadTask task : tasks) {
			infos.add(task.info);
		}
		return infos;
	}

	/** Adds the task, replacing an earlier one for the same file. */
	public synchronized void addTask(DownloadTask task) {
		// remove(null) changes nothing, so the first task for a path is simply added.
		tasks.remove(findTask(task.info.filePathName));
		tasks.add(task);
	}

	/** Stops the task of that file and forgets it. */
	public synchronized void removeTask(UpdateInfo info) {
		DownloadTask task = findTask(info.filePathName);
		if (task != null) {
			tasks.remove(task);
			task.stop();
		}
	}

	/** Stops and forgets every task. */
	public synchronized void reset() {
		// Iterates a copy because removeTask deletes from tasks, which would break a direct
		// iteration. The lock is reentrant, so the nested synchronized call does not block.
		for (DownloadTask task : new ArrayList<DownloadTask>(tasks)) {
			removeTask(task.info);
		}
	}

	// the shelf's update flow

	public synchronized boolean isDownloading(String path) {
		DownloadTask task = findTask(path);
		// Only state 1 counts; a paused, stopped or complete task for the path is not downloading.
		return task != null && task.info.downloadState == 1;
	}

	public synchronized void startDownload(String path) {
		DownloadTask task = findTask(path);
		if (task != null) {
			task.start();
		}
	}

	/** Asks for the download of the update: the callback hears 1 and sets up and starts the task. */
	public void download(Activity activity, UpdateInfo info) {
		DownloadCallback callback = getCallback();
		if (callback != null) {
			callback.onStateChanged(1, info);
		}
	}

	/** Forgets the update's download. */
	public void ignoreUpdate(UpdateInfo info) {
		removeTask(info);
	}
}
