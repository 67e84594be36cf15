package com.torbedor.iReader.read.ui;

import android.content.DialogInterface;

import com.torbedor.iReader.chm.ChmChapter;
import com.torbedor.iReader.read.Book.HtmlBook;

import java.util.ArrayList;

/**
 * A contents entry chosen: the list closes and the entry's page loads. A heading without a page
 * only closes the list.
 */
final class ChapterClickListener implements DialogInterface.OnClickListener
{
	final Activity_BookBrowser_HTML activity;
	private final ArrayList chapters;

	ChapterClickListener( Activity_BookBrowser_HTML activity, ArrayList chapters )
	{
		this.activity = activity;
		this.chapters = chapters;
	}

	@Override
	public final void onClick( DialogInterface dialog, int which )
	{
		dialog.dismiss();
		String url = ( ( ChmChapter ) chapters.get( which ) ).getUrl();
		if( url != null )
			activity.loadPage( ( ( HtmlBook ) activity.book ).resolvePath( url ) );
	}
}
