/*
 * Saves the follow-the-system brightness choice each time the panel's switch flips, then has the
 * reader re-apply its window brightness.
 */
package com.torbedor.iReader.read.ui;

import android.view.View;

import com.torbedor.iReader.read.settings.SettingManager;
import com.torbedor.iReader.ui.extension.view.CompoundButton_EX;

/**
 * The follow-the-system switch of the brightness panel: stored, then the window brightness is
 * applied again from the system's or the reader's value.
 */
final class AutoBrightListener implements CompoundButton_EX.OnSwitchListener
{
	final Activity_BookBrowser_HTML activity;

	AutoBrightListener( Activity_BookBrowser_HTML activity )
	{
		this.activity = activity;
	}

	@Override
	public final void onSwitchedListener( boolean on, View view )
	{
		// The choice is saved before the reader re-applies brightness, so anything that reads the
		// setting during that call sees the new value.
		SettingManager.getInstance().getReadConfig().setAutoBrightness( on );
		activity.applyBrightness();
	}
}
