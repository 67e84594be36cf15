package com.torbedor.iReader.setting.ui;

import android.view.View;

/**
 * 返回按钮的监听器
 * Back button listener of the CHM settings
 */
final class SettingClickListener implements View.OnClickListener {
	final ActivitySettingCHM activity;

	SettingClickListener(ActivitySettingCHM activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
