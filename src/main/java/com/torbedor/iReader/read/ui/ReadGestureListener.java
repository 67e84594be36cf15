/*
 * Gesture callbacks for the reading page. Only the long press is handled; every other gesture
 * keeps SimpleOnGestureListener's default, which does nothing and returns false.
 */
package com.torbedor.iReader.read.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A long press on the page opens the reading menu (as the menu key does).
 */
final class ReadGestureListener extends GestureDetector.SimpleOnGestureListener
{
	final Activity_BookBrowser_HTML activity;

	ReadGestureListener( Activity_BookBrowser_HTML activity )
	{
		this.activity = activity;
	}

	@Override
	public final void onLongPress( MotionEvent e )
	{
		activity.openOptionsMenu();
	}
}
