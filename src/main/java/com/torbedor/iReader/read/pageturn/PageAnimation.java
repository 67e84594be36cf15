/*
 * Each turn style implements this. setListener's PageTurnListener is told whenever a page reaches
 * the screen. attach receives the SurfaceView together with a RendererHost, which lets a style
 * install an OpenGL renderer. A turn begins with startTurn at a touch position and follows the
 * finger through onDrag.
 */
package com.torbedor.iReader.read.pageturn;

import android.content.Context;
import android.graphics.Canvas;
import android.view.SurfaceView;

import com.torbedor.iReader.read.Core.Class.PointPair;

/**
 * A page-turn effect of the reading screen: it shows the current page of the book's PageTurner,
 * animates a turn to the page that position now holds, and follows a finger drag.
 */
public interface PageAnimation {
	/** The book whose stored highlights are drawn on the pages. */
	void setOffset(long bookId);

	void resume(Context context);

	/** Turns to the current position from the touch point (x, y), forward or back. */
	void setSize(Context context, int x, int y, boolean forward);

	void drawCurrentPage(Canvas canvas);

	void attach(SurfaceView surface, RendererHost host);

	void startTurn(PointPair position);

	void setListener(PageTurnListener listener);

	void refresh(boolean forceRender);

	boolean isFinished();

	void stop();

	void onDrag(PointPair position);

	/** Shows the current position at once. */
	void reset();

	void settle();

	void cancel();
}
