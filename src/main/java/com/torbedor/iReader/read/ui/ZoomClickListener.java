/*
 * Listener for the zoom panel's adjust events.
 */
package com.torbedor.iReader.read.ui;

import android.view.View;

import com.torbedor.iReader.ui.extension.pop.PopZoom;
import com.torbedor.iReader.ui.extension.view.listener.AdjustProgressListener;

/**
 * The zoom panel's buttons zoom the page in or out by one step.
 */
final class ZoomClickListener implements AdjustProgressListener
{
	final Activity_BookBrowser_HTML activity;

	ZoomClickListener( Activity_BookBrowser_HTML activity )
	{
		this.activity = activity;
	}

	@Override
	public final void adjustProgress( int value, View source )
	{
		// The value and the source view are ignored; the direction comes from the active popup.
		// The cast means this listener works only while activePopup is a PopZoom, and throws
		// ClassCastException otherwise.
		if( ( ( PopZoom ) activity.activePopup ).isZoomIn() )
			activity.bookView.zoomIn();
		else
			activity.bookView.zoomOut();
	}
}
