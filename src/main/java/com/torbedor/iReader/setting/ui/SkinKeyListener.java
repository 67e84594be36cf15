/*
 * Key listener for the skin screen that consumes no key: returning false lets every key event go
 * on to normal handling.
 */
package com.torbedor.iReader.setting.ui;

import android.view.KeyEvent;
import android.view.View;

/**
 * 皮肤键盘监听器
 * Skin key listener
 */
final class SkinKeyListener implements View.OnKeyListener {
	final ActivitySkin activity;

	/**
	 * 构造函数
	 */
	SkinKeyListener(ActivitySkin activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}
}
