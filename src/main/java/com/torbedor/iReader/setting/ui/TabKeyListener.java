/*
 * Key listener for the settings tabs that consumes no key: it returns false so every key event
 * goes on to normal handling.
 */
package com.torbedor.iReader.setting.ui;

import android.view.KeyEvent;
import android.view.View;

/**
 * 默认选项卡分页的键盘侦听器
 * Tab key listener
 */
final class TabKeyListener implements View.OnKeyListener {
	final ActivitySettingDefault activity;

	/**
	 * 构造函数
	 */
	TabKeyListener(ActivitySettingDefault activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		String message = "mTabFullScreenHorizontal " + activity.pager.getCurrentPage();
		return false;
	}

}
