/*
 * Turns the brightness bar's value into a fraction. It saves that value, copies it into the
 * reader, and applies it to the window by hand.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.read.settings.SettingManager;
import com.torbedor.iReader.ui.extension.view.GroupSeekBarLayout;

/**
 * The brightness bar moved (1 to 100): the value is stored as a fraction and applied to the
 * window at once.
 */
final class BrightChangeListener implements GroupSeekBarLayout.ListenerGroupSeekBar
{
	final Activity_BookBrowser_HTML activity;

	BrightChangeListener( Activity_BookBrowser_HTML activity )
	{
		this.activity = activity;
	}

	@Override
	public final void delayDo( int value, GroupSeekBarLayout layout )
	{
		// 50 gives 0.5.
		float bright = value / 100.0F;
		SettingManager.getInstance().getReadConfig().setBrightness( bright );
		// The reader's own field is set alongside the saved setting, before applyManualBrightness
		// runs.
		activity.brightness = bright;
		activity.applyManualBrightness();
	}
}
