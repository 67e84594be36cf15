/*
 * Handles a pick in a reading option dialog: it closes the dialog, routes the picked integer to
 * page turning, auto scroll, light or sleep by the row this listener belongs to, and then has the
 * activity refresh its list.
 */
package com.torbedor.iReader.setting.ui;

import android.view.View;

import com.torbedor.iReader.read.settings.ReadMode;
import com.torbedor.iReader.read.settings.SettingManager;
import com.torbedor.iReader.ui.extension.alert.ButtonGroupDialog;
import com.torbedor.iReader.ui.extension.view.GroupTextByNext;
import com.torbedor.iReader.ui.extension.view.listener.CompoundChangeListener;

/**
 * 阅读设置的监听器
 * Read option click listener
 */
final class ReadOptionClickListener implements CompoundChangeListener {
	final ActivitySettingDefault activity;
	private final ButtonGroupDialog dialog;
	private final GroupTextByNext groupText;

	ReadOptionClickListener(ActivitySettingDefault activity, ButtonGroupDialog dlg, GroupTextByNext item) {
		this.activity = activity;
		dialog = dlg;
		groupText = item;
	}

	@Override
	public void onCompoundChanged(View view, CharSequence group, int index, Object object) {
		dialog.dismiss();

		if (groupText == activity.pageTurnItem) { //翻页方式
			// Besides storing the page effect, value 3 switches the controller to scroll mode, and
			// any other value switches it to page mode.
			int tag = Integer.parseInt((String) object);
			SettingManager.getInstance().getReadConfig().setBookEffectMode(tag);
			if (tag == 3) {//滚屏
				activity.readController.setPageMode(ReadMode.Scroll);
			} else { //翻屏
				activity.readController.setPageMode(ReadMode.Read);
			}
		}
		else if (groupText == activity.autoScrollItem) {
			int tag = Integer.parseInt((String) object);
			SettingManager.getInstance().getReadConfig().setAutoScrollMode(tag);
		}
		else if (groupText == activity.lightItem) { //光源
			// Light and sleep times are set through the read controller, not written to the read
			// config here.
			activity.readController.setLightTime(Integer.parseInt((String) object));
		}
		else if (groupText == activity.sleepItem) { //休眠
			activity.readController.setSleepTime(Integer.parseInt((String) object));
		}

		activity.refreshListDefaults();
	}

}
