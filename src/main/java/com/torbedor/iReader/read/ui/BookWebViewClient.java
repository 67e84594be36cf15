/*
 * After each page load, scrolls the web view to the offsets held by the reader, then sets them
 * back to zero so they apply to one load only.
 */
package com.torbedor.iReader.read.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Once a page has loaded, scrolls it to the offsets the reader kept for it (the saved reading
 * position), then clears them so later pages start at the top.
 */
final class BookWebViewClient extends WebViewClient
{
	final Activity_BookBrowser_HTML activity;

	BookWebViewClient( Activity_BookBrowser_HTML activity )
	{
		this.activity = activity;
	}

	@Override
	public final void onPageFinished( WebView view, String url )
	{
		super.onPageFinished( view, url );
		// An offset of exactly (0, 0) skips the scroll, since a freshly loaded page already starts
		// there.
		if( activity.offsetX != 0.0F || activity.offsetY != 0.0F )
		{
			// The floats are truncated, so an offset of 120.7 scrolls to 120.
			view.scrollTo( ( int ) activity.offsetX, ( int ) activity.offsetY );
			// Resetting here keeps the next page loaded from jumping to this page's old position.
			activity.offsetX = 0.0F;
			activity.offsetY = 0.0F;
		}
	}
}
