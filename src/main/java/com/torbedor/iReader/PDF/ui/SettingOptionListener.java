/*
 * Item listener for ActivitySettingPDF's option dialogs: it closes the dialog, stores the picked
 * value as light-up or rest reminder time depending on which row opened it, and refreshes the
 * rows.
 */
package com.torbedor.iReader.PDF.ui;

import android.view.View;

import com.torbedor.iReader.ui.extension.alert.ButtonGroupDialog;
import com.torbedor.iReader.ui.extension.view.GroupTextByNext;
import com.torbedor.iReader.ui.extension.view.listener.CompoundChangeListener;

final class SettingOptionListener implements
		CompoundChangeListener
{
	private final ButtonGroupDialog dialog;
	private final GroupTextByNext group;
	final ActivitySettingPDF activity;

	SettingOptionListener(ActivitySettingPDF settingActivity,
			ButtonGroupDialog buttonGroupDialog,
			GroupTextByNext groupTextByNext)
	{
		this.activity=settingActivity;
		this.dialog = buttonGroupDialog;
		this.group = groupTextByNext;
	}

	@Override
	public final void onCompoundChanged(View view, CharSequence text, int which, Object arg)
	{
		this.dialog.dismiss();
		if (this.group ==activity.lightGroup)
		{
			// arg is cast to String and parsed as an integer; a non-numeric value throws
			// NumberFormatException.
			this.activity.readConfig.setLightTime(Integer.parseInt((String) arg));
		}
		else if (this.group == activity.sleepGroup)
		{
			this.activity.readConfig.setSleepTime(Integer.parseInt((String) arg));
		}
		activity.refreshSettingValues();
	}
}
