/*
 * Passes the reading menu's dismiss event to the reader's onMenuHidden.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.ui.extension.pop.gallery.PopCallback;

/**
 * The reading menu has gone: the reader leaves its menu state.
 */
final class MenuDismissListener implements PopCallback
{
	final Activity_BookBrowser_HTML activity;

	MenuDismissListener( Activity_BookBrowser_HTML activity )
	{
		this.activity = activity;
	}

	@Override
	public final void onDismiss()
	{
		activity.onMenuHidden();
	}
}
