/*
 * Every download event, from start to cancel, ends in the same call: the UpdateInfo goes to the
 * activity's postInstallResult, which decides how the rows change. The listener keeps no state of
 * its own, so one instance can serve every plug-in download.
 */
package com.torbedor.iReader.bookshelf.SideLeft;

import com.torbedor.iReader.market.DownloadListener;
import com.torbedor.iReader.update.UpdateInfo;

/**
 * Refreshes the plug-in rows as their downloads go.
 */
final class PluginDownloadListener implements DownloadListener {
	final ActivityPlugin activity;

	PluginDownloadListener(ActivityPlugin activity) {
		this.activity = activity;
	}

	@Override
	public final void onStart(UpdateInfo info) {
		activity.postInstallResult(info);
	}

	@Override
	public final void onProgress(UpdateInfo info) {
		activity.postInstallResult(info);
	}

	@Override
	public final void onPause(UpdateInfo info) {
		activity.postInstallResult(info);
	}

	@Override
	public final void onComplete(UpdateInfo info) {
		activity.postInstallResult(info);
	}

	@Override
	public final void onError(UpdateInfo info) {
		activity.postInstallResult(info);
	}

	@Override
	public final void onCancel(UpdateInfo info) {
		activity.postInstallResult(info);
	}
}
