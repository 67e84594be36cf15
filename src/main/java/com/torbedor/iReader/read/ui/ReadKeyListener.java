/*
 * Key listener that turns the volume keys into page moves while the read config's volumeKey flag
 * is on. Any other key, or any key while the flag is off, is passed on.
 */
package com.torbedor.iReader.read.ui;

import android.view.KeyEvent;
import android.view.View;

import com.torbedor.iReader.read.settings.SettingManager;

/**
 * With page turning by the volume keys on, volume down shows the next screen of the page and
 * volume up the previous one; both the press and the release are taken.
 */
final class ReadKeyListener implements View.OnKeyListener
{
	final Activity_BookBrowser_HTML activity;

	ReadKeyListener( Activity_BookBrowser_HTML activity )
	{
		this.activity = activity;
	}

	@Override
	public final boolean onKey( View view, int keyCode, KeyEvent event )
	{
		if( !SettingManager.getInstance().getReadConfig().volumeKey
				|| ( keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP ) )
		{
			// Returning false leaves the key to the system, so the volume changes as usual.
			return false;
		}
		// Only the press moves the page. The release still returns true below, so the system
		// handles neither half of the key.
		if( event.getAction() == KeyEvent.ACTION_DOWN )
		{
			if( keyCode == KeyEvent.KEYCODE_VOLUME_DOWN )
				activity.bookView.pageDown( false );
			else
				activity.bookView.pageUp( false );
		}
		return true;
	}
}
