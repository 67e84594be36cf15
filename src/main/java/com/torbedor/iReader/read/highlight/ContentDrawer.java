/*
 * Subclasses supply drawContent; underlay is a public mutable field and stays null until something
 * sets it.
 */
package com.torbedor.iReader.read.highlight;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Draws the page under a selection: into the magnifier, and (the underlay, when set) under the
 * selection view.
 */
public abstract class ContentDrawer
{
	public Drawable underlay;

	public abstract void drawContent(Canvas canvas);
}
