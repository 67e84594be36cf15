/*
 * Inflates a layout resource into a view tree that has no parent view.
 */
package com.torbedor.iReader.ui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Inflates a layout on its own (no parent), for pop-up windows.
 */
public final class ViewFactory {
	private ViewFactory() {
	}

	public static View inflateView(Context context, int layoutId) {
		// With a null root the outermost layout_width and layout_height are dropped, so the caller
		// sizes the returned view itself.
		return LayoutInflater.from(context).inflate(layoutId, null);
	}
}
