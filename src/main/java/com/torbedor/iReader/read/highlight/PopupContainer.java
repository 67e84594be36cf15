/*
 * A plain FrameLayout subclass with only a context constructor; it adds no behaviour of its own.
 */
package com.torbedor.iReader.read.highlight;

import android.content.Context;
import android.widget.FrameLayout;

/** The frame of the footnote bubble. */
final class PopupContainer extends FrameLayout
{
	PopupContainer(Context context)
	{
		super(context);
	}
}
