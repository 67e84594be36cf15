/*
 * Answers the skin download prompt: confirming shows the download message on the activity and
 * starts downloading the skin's path, while cancelling or declining applies the skin by its name
 * instead.
 */
package com.torbedor.iReader.setting.ui;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.online.OnlineItem;
import com.torbedor.iReader.online.OnlineManager;
import com.torbedor.iReader.ui.extension.alert.DialogCallback;

/**
 * 皮肤下载的回掉
 *  alert callback
 */
final class SkinDownloadCallback implements DialogCallback {
	private final OnlineItem skin;
	final ActivitySkin activity;

	/**
	 * 构造函数
	 */
	SkinDownloadCallback(ActivitySkin activity, OnlineItem skin) {
		this.activity = activity;
		this.skin = skin;
	}

	@Override
	public void onCancel() {
		activity.applySkin(skin.name);
	}

	@Override
	public void onResult(boolean isCommit, Object tag) {
		// Declining does the same as cancelling.
		if (!isCommit) {
			activity.applySkin(skin.name);
		} else {
			activity.downloadSkin(activity.getResources().getString(R.string.down_load_skin));
			OnlineManager.getInstance().startDownload(skin.path);
		}
	}
}
