/*
 * Handles a pick in a CHM option dialog: it closes the dialog, stores the picked value as light or
 * sleep time according to the row this listener was built for, then has the activity redisplay its
 * values.
 */
package com.torbedor.iReader.setting.ui;

import android.view.View;

import com.torbedor.iReader.ui.extension.alert.ButtonGroupDialog;
import com.torbedor.iReader.ui.extension.view.GroupTextByNext;
import com.torbedor.iReader.ui.extension.view.listener.CompoundChangeListener;

/**
 * CHM设置的监听器
 * Chm compound listener
 */
final class ChmOptionListener implements CompoundChangeListener {
	final ActivitySettingCHM activity;
	private final ButtonGroupDialog dialog;
	private final GroupTextByNext groupText;

	ChmOptionListener(ActivitySettingCHM activity, ButtonGroupDialog dlg, GroupTextByNext item) {
		this.activity = activity;
		dialog = dlg;
		groupText = item;
	}

	@Override
	public void onCompoundChanged(View view, CharSequence title, int index, Object value) {
		dialog.dismiss();

		// Rows are matched by identity, and the value must be a String holding an integer.
		if (groupText == activity.lightGroup)
			activity.readSettings.setLightTime(Integer.parseInt((String) value));
		else if (groupText == activity.sleepGroup)
			activity.readSettings.setSleepTime(Integer.parseInt((String) value));

		activity.applyCurrentValues();
	}
}
