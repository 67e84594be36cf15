/*
 * A Runnable that redraws every plug-in row through refreshPluginList, whichever download changed.
 * It must run on the thread that owns those views.
 */
package com.torbedor.iReader.bookshelf.SideLeft;

import com.torbedor.iReader.update.UpdateInfo;

/**
 * Shows a download's or install's new state in the plug-in rows, on the main thread.
 */
final class InstallResultRunnable implements Runnable {
	final ActivityPlugin activity;

	InstallResultRunnable(ActivityPlugin activity, UpdateInfo info) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.refreshPluginList();
	}
}
