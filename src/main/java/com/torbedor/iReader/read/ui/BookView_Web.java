/*
 * A WebView that gives its scroll position as floats, used to save the reading spot and restore it
 * after a load.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The HTML reader's page view (R.id.bookview in browser_html). The scroll offsets are what the
 * book stores as the reading position and the reader restores after the page loads.
 */
public class BookView_Web extends WebView
{
	public BookView_Web( Context context )
	{
		super( context );
	}

	public BookView_Web( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}

	/**
	 * getScrollX returns an int, so this is always a whole number of pixels.
	 */
	public final float getScrollOffsetX()
	{
		return getScrollX();
	}

	public final float getScrollOffsetY()
	{
		return getScrollY();
	}
}
