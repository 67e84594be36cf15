/*
 * Handles the reading menu's header buttons. Every click first slides the menu away; a click on an
 * unknown id only closes it.
 */
package com.torbedor.iReader.read.ui;

import android.view.View;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;

/**
 * The reading menu's header buttons: back closes the book; add-mark stores a bookmark at the page
 * showing, with the page title as its text.
 */
final class MenuItemClickListener implements View.OnClickListener
{
	final Activity_BookBrowser_HTML activity;

	MenuItemClickListener( Activity_BookBrowser_HTML activity )
	{
		this.activity = activity;
	}

	@Override
	public final void onClick( View view )
	{
		// The menu closes before the id is checked, so it also closes when neither button matches.
		activity.menuPopup.slideOut();
		int viewId = view.getId();
		if( R.id.read_back == viewId )
		{
			activity.finish();
		}
		else if( R.id.add_mark_id == viewId )
		{
			// The boolean from handleUrl chooses between the success toast and the failure toast.
			if( activity.book.handleUrl( activity.bookView, activity.bookView.getTitle() ) )
				AppContext.showToast( R.string.toast_read_add_mark_success );
			else
				AppContext.showToast( R.string.toast_read_add_mark_fail );
		}
	}
}
