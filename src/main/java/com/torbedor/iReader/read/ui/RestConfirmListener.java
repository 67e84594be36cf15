/*
 * Click handler for the rest reminder's confirm button.
 */
package com.torbedor.iReader.read.ui;

import android.view.View;

import com.torbedor.iReader.read.settings.SettingManager;

/** The reader is done resting; with "don't remind again" ticked the reminder is turned off. */
final class RestConfirmListener implements View.OnClickListener
{
	private final Activity_RestMinder activity;

	RestConfirmListener(Activity_RestMinder activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		if (activity.noRemindCheckBox.isChecked())
		{
			// A rest mind time of 0 is the value that turns the reminder off.
			SettingManager.getInstance().getReadConfig().setRestMindTime(0);
		}
		// Set before finish, so RestHandler and RestTimerThread, which both check reminderDone,
		// stop updating the bar and never finish the activity a second time.
		activity.reminderDone = true;
		activity.finish();
	}
}
