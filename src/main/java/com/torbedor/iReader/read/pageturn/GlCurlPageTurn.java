/*
 * Differs from PageTurnAnimation only in assigning a new PageRenderer to pageRenderer once the
 * superclass constructor has run with the same arguments.
 */
package com.torbedor.iReader.read.pageturn;

import android.graphics.Bitmap;
import android.view.SurfaceHolder;

import com.torbedor.iReader.read.Core.PageTurner;
import com.torbedor.iReader.read.render.PageRenderer;

/** The page curl drawn by OpenGL. */
public final class GlCurlPageTurn extends PageTurnAnimation {
	public GlCurlPageTurn(PageTurner readContext, SurfaceHolder surfaceHolder, Bitmap bmp1, Bitmap bmp2) {
		super(readContext, surfaceHolder, bmp1, bmp2);
		pageRenderer = new PageRenderer();
	}
}
