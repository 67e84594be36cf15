/*
 * Runnable that, when run, has the skin activity start updating its skin list.
 */
package com.torbedor.iReader.setting.ui;

final class SkinRefreshRunnable implements Runnable {
	final ActivitySkin activity;

	/**
	 * 构造函数
	 */
	SkinRefreshRunnable(ActivitySkin activity) {
		this.activity = activity;
	}

	public void run() {
		activity.startSkinListUpdate();
	}
}
