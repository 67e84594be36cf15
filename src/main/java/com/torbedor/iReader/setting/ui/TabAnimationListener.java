/*
 * When the pager settles on a page, moves the tab strip to the same index so the tabs follow
 * swipes; the start of a page change is ignored.
 */
package com.torbedor.iReader.setting.ui;

import com.torbedor.iReader.ui.animation.PageChangeListener;

/**
 * 选项卡动画
 * Tab animation listener
 */
final class TabAnimationListener implements PageChangeListener {
	final ActivitySettingDefault activity;

	/**
	 * 构造函数
	 */
	TabAnimationListener(ActivitySettingDefault activity) {
		this.activity = activity;
	}

	@Override
	public void onPageStart() {
	}

	@Override
	public void onPageSelected(int index) {
		String message = "mTabFullScreenHorizontal index " + activity.pager.getCurrentPage();
		activity.tabLayout.switchView(index);
	}
}
