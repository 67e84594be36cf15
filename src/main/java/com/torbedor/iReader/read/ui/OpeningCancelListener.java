/*
 * Closes the reader when the opening dialog is cancelled. The data that comes with the action is
 * ignored.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.app.ActionListener;

/**
 * The opening dialog was cancelled: the reader closes.
 */
final class OpeningCancelListener implements ActionListener
{
	final Activity_BookBrowser_HTML activity;

	OpeningCancelListener( Activity_BookBrowser_HTML activity )
	{
		this.activity = activity;
	}

	@Override
	public final void onAction( Object data )
	{
		activity.finish();
	}
}
