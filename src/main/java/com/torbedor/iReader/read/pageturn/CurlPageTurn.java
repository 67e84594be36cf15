/*
 * Differs from HandlerPageTurn only in assigning a CanvasOverlay to engine once the superclass
 * constructor has run with the same arguments.
 */
package com.torbedor.iReader.read.pageturn;

import android.graphics.Bitmap;
import android.view.SurfaceHolder;

import com.torbedor.iReader.effect.CanvasOverlay;
import com.torbedor.iReader.read.Core.PageTurner;

/** The page curl drawn on the surface's canvas. */
public final class CurlPageTurn extends HandlerPageTurn {
	public CurlPageTurn(PageTurner readContext, SurfaceHolder surfaceHolder, Bitmap bmp1, Bitmap bmp2) {
		super(readContext, surfaceHolder, bmp1, bmp2);
		engine = new CanvasOverlay();
	}
}
