/*
 * Shows a book cover thumbnail taken from BitmapCache. loadIcon builds a drawable from a 96 by 106
 * thumbnail, and onDraw stretches it over the whole view, falling back to normal ImageView drawing
 * when no drawable is held.
 */
package com.torbedor.iReader.local.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torbedor.iReader.app.BitmapCache;
import com.torbedor.iReader.util.DisplayUtil;

public class LocalIconImageView extends ImageView {

	private BitmapDrawable iconDrawable;
	private Rect iconBounds;
	public boolean hasAlpha;

	public LocalIconImageView(Context context) {
		super(context);
		initBounds(context);
	}

	public LocalIconImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBounds(context);
	}

	public LocalIconImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initBounds(context);
	}

	/**
	 * Bounds in pixels: 1dp from the left, 4dp from the top, 71dp wide and 96dp tall.
	 */
	private void initBounds(Context context) {
		iconBounds = new Rect();

		iconBounds.left = DisplayUtil.dipToPixel(getContext(), 1);
		iconBounds.top = DisplayUtil.dipToPixel(getContext(), 4);
		iconBounds.right = iconBounds.left + DisplayUtil.dipToPixel(getContext(), 68 + 3);
		iconBounds.bottom = iconBounds.top + DisplayUtil.dipToPixel(context, 96);
	}

	public final void clearIcon() {
		if (iconDrawable != null) {
			iconDrawable = null;
		}
	}

	/**
	 * hasAlpha is reset on every call. A null or empty path returns early and keeps any earlier
	 * drawable. The drawable is built even when the cache returns no bitmap.
	 */
	public final void loadIcon(String coverPath) {
		hasAlpha = false;
		if (coverPath == null || coverPath.equals(""))
			return;
		Bitmap coverBitmap = BitmapCache.getInstance().getThumbnail(coverPath, 96, 106);
		if (coverBitmap != null)
			hasAlpha = coverBitmap.hasAlpha();

		iconDrawable = new BitmapDrawable(coverBitmap);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (iconDrawable != null) {
			Rect bounds = new Rect(0, 0, getWidth(), getHeight());
			iconDrawable.setBounds(bounds);
			iconDrawable.draw(canvas);
		} else {
			super.onDraw(canvas);
		}
	}

}
