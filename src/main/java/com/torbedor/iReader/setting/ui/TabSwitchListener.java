/*
 * When a tab is chosen, scrolls the activity's pager to that index, the reverse of
 * TabAnimationListener's link from pager to tabs.
 */
package com.torbedor.iReader.setting.ui;

import com.torbedor.iReader.ui.extension.view.LineSwitchHLinearLayout;

/**
 * 选项卡切换的监听器
 * Tab switch listener
 */
final class TabSwitchListener implements LineSwitchHLinearLayout.ListenerSwitchTab {
	final ActivitySettingDefault activity;

	/**
	 * 构造函数
	 */
	TabSwitchListener(ActivitySettingDefault activity) {
		this.activity = activity;
	}

	@Override
	public void onSwitchTab(int index) {
		activity.pager.scrollToPage(index);
	}
}
