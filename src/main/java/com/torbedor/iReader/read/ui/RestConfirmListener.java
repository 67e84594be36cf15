package com.torbedor.iReader.read.ui;

import android.view.View;

import com.torbedor.iReader.read.settings.SettingManager;

/**
 * The rest reminder is confirmed: with "don't remind again" ticked the reminder is turned off
 * (0 minutes); the countdown stops and the screen closes.
 */
final class RestConfirmListener implements View.OnClickListener
{
	final Activity_RestMinder activity;

	RestConfirmListener( Activity_RestMinder activity )
	{
		this.activity = activity;
	}

	@Override
	public final void onClick( View view )
	{
		if( activity.noRemindCheckBox.isChecked() )
			SettingManager.getInstance().getReadConfig().setRestMindTime( 0 );
		activity.reminderDone = true;
		activity.finish();
	}
}
