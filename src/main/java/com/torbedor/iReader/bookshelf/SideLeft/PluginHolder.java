/*
 * Runs off the main thread. It checks and installs the plug-in, clears the finished download task,
 * and posts the outcome to the activity's handler, where PluginUpdateTask gets this holder and the
 * success flag. The activity's install-thread reference is cleared last, after the result is
 * queued.
 */
package com.torbedor.iReader.bookshelf.SideLeft;

import com.torbedor.iReader.config.PdfPluginManager;
import com.torbedor.iReader.market.DownloadManager;
import com.torbedor.iReader.update.UpdateInfo;
import com.torbedor.iReader.util.FileUtil;

/**
 * The install thread: unpacks the downloaded plug-in zip and installs it, then hands the result
 * to the screen.
 */
final class PluginHolder extends Thread {
	final ActivityPlugin activity;
	final PluginInfo pluginInfo;
	private final UpdateInfo info;

	PluginHolder(ActivityPlugin activity, UpdateInfo info, PluginInfo pluginInfo) {
		this.activity = activity;
		this.info = info;
		this.pluginInfo = pluginInfo;
	}

	@Override
	public final void run() {
		PdfPluginManager manager = PdfPluginManager.getInstance();
		// without a finished download, the plug-in unpacked before is installed
		boolean ok = (info == null || manager.checkInstalled(info.filePathName, pluginInfo.name) == 1)
				&& manager.installPlugin(pluginInfo);
		if (!ok) {
			// an unpacked file that failed its check is not installed later either
			FileUtil.deleteFileIfExists(pluginInfo.path);
		}
		if (info != null) {
			// the finished download is done with, so the row does not go back to "install"
			DownloadManager.getInstance().cancelTaskById(info.filePathName);
		}
		activity.handler.post(new PluginUpdateTask(this, ok));
		activity.clearInstallThread();
	}
}
