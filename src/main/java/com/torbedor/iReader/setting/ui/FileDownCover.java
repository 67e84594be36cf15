/*
 * Plain ImageView subclass. Its three constructors only pass their arguments to ImageView, so it
 * can be created in code or inflated from XML, and what it shows comes from the drawable set on
 * it.
 */
package com.torbedor.iReader.setting.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The preview of a font or skin cell, drawn by its SkinPreviewDrawable (with the download
 * progress bar while the file comes in).
 */
public class FileDownCover extends ImageView {

	public FileDownCover(Context context) {
		super(context);
	}

	public FileDownCover(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FileDownCover(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
