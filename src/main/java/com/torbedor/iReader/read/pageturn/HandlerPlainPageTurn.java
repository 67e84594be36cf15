/*
 * Replaces the animated turn with an instant one: resume, setSize and reset each render the
 * position from getPrevPosition into the back bitmap, swap it to the front and draw it at once.
 * startTurn does nothing and onDrag only sets paused, so these overrides never start the engine or
 * the handler loop.
 */
package com.torbedor.iReader.read.pageturn;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.SurfaceHolder;

import com.torbedor.iReader.read.Core.PageTurner;
import com.torbedor.iReader.read.Core.Class.PointPair;

public final class HandlerPlainPageTurn extends HandlerPageTurn {
	public HandlerPlainPageTurn(PageTurner readContext, SurfaceHolder surfaceHolder,
			Bitmap bmp1, Bitmap bmp2) {
		super(readContext, surfaceHolder, bmp1, bmp2);
	}

	@Override
	public final void resume(Context context) {
		paused = false;
		finished = false;
		renderPage(readContext.getPrevPosition());
		this.swapBuffers();
		drawPage(frontBitmap);
	}

	@Override
	public final void setSize(Context context, int x, int y, boolean b) {
		renderPage(readContext.getPrevPosition());
		this.swapBuffers();
		drawPage(frontBitmap);
	}

	@Override
	public final void startTurn(PointPair position) {
	}

	@Override
	public final void onDrag(PointPair position) {
		if (!paused)
			paused = true;
	}

	@Override
	public final void reset() {
		renderPage(readContext.getPrevPosition());
		this.swapBuffers();
		drawPage(frontBitmap);
	}

}
