/*
 * Dispatches clicks on the reading menu's cells by their numeric id to the matching reader
 * actions. Ids not listed here are ignored.
 */
package com.torbedor.iReader.read.ui;

import android.content.Intent;

import com.torbedor.iReader.read.Book.HtmlBook;
import com.torbedor.iReader.setting.ui.ActivitySettingCHM;
import com.torbedor.iReader.ui.extension.pop.gallery.MenuItem;
import com.torbedor.iReader.ui.extension.pop.gallery.PopMenuListener;

/**
 * The reading menu's cells (MenuFactory.createReadMenuC): 10 home page, 11 previous page (back in
 * the pages read), 12 next page (the next entry of the contents), 13 zoom, 5 contents, 3 brightness,
 * 9 screen direction, 7 settings.
 */
final class MenuStateListener implements PopMenuListener
{
	final Activity_BookBrowser_HTML activity;

	MenuStateListener( Activity_BookBrowser_HTML activity )
	{
		this.activity = activity;
	}

	@Override
	public final void onMenuItemClick( Object menuItem )
	{
		// The item must be a MenuItem or this cast throws.
		switch( ( ( MenuItem ) menuItem ).id )
		{
		case 10:
			// This cast assumes the open book is an HtmlBook, and a null path from resolvePath is
			// what selects the home page.
			activity.loadPage( ( ( HtmlBook ) activity.book ).resolvePath( null ) );
			break;
		case 11:
			// With no earlier page in the history, the item does nothing.
			if( activity.bookView.canGoBack() )
				activity.bookView.goBack();
			break;
		case 12:
			activity.openNextChapter();
			break;
		case 13:
			activity.showZoomPop();
			break;
		case 5:
			activity.showChapterList();
			break;
		case 3:
			activity.showBrightnessPop();
			break;
		case 9:
			activity.switchToLandscape();
			break;
		case 7:
			// The settings screen opens on top of the reader, which stays open beneath it.
			activity.startActivity( new Intent( activity, ActivitySettingCHM.class ) );
			break;
		}
	}
}
