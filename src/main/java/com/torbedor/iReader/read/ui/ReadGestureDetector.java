/*
 * Wraps the platform GestureDetector around a ReadGestureListener, so touch events passed to it
 * reach that listener; it also keeps the reading activity.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.view.GestureDetector;

/**
 * The reader's gestures on the page, for its ReadGestureListener.
 */
final class ReadGestureDetector extends GestureDetector
{
	final Activity_BookBrowser_HTML activity;

	ReadGestureDetector( Context context, Activity_BookBrowser_HTML activity, ReadGestureListener listener )
	{
		super( context, listener );
		this.activity = activity;
	}
}
