/*
 * Draws a grid entry's preview image and, for entries that are not built-in (type 4), a download
 * progress bar read from the item's percent text. A colour filter set on this drawable is handed
 * to the icon on each draw.
 */
package com.torbedor.iReader.setting.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.online.OnlineItem;
import com.torbedor.iReader.util.DisplayUtil;

/**
 * Preview drawable with a download progress bar
 */
public final class SkinPreviewDrawable extends Drawable {
	private OnlineItem item;

	private Bitmap icon;

	private BitmapDrawable iconDrawable;

	private Rect iconBounds;

	private int progressOffset;

	private GradientDrawable backDrawable;

	private GradientDrawable frontDrawable;

	private ColorFilter colorFilter;

	private int barHeight;

	private int barTop;

	private int barWidth;

	private int padding;

	public SkinPreviewDrawable(OnlineItem item, Bitmap icon, Bitmap defaultIcon) {
		super();
		this.item = item;
		this.icon = icon;
		frontDrawable = (GradientDrawable) AppContext.getContext().getResources().getDrawable(R.drawable.progress_front_shape);
		backDrawable = (GradientDrawable) AppContext.getContext().getResources().getDrawable(R.drawable.skin_progress_back_shape);
		progressOffset = DisplayUtil.dipToPixel(AppContext.getContext(), 2);

		// The shown icon is scaled to the default icon's size, so every cell's preview has the
		// same size.
		iconBounds = new Rect(0, 0, defaultIcon.getWidth(), defaultIcon.getHeight());
		iconDrawable = new BitmapDrawable(this.icon);
		iconDrawable.setBounds(iconBounds);
	}

	@Override
	public void draw(Canvas canvas) {
		iconDrawable.setColorFilter(colorFilter);
		iconDrawable.draw(canvas);
		switch (item.type) {
		case 4:
			break;
		default:
			final Rect bounds = getBounds();

			// Text such as "45%" draws the bar; text without a percent sign draws the icon only.
			int result = item.progress.indexOf("%");
			if (result >= 0) {
				padding = DisplayUtil.spToPx(AppContext.getContext(), 10);
				barHeight = DisplayUtil.spToPx(AppContext.getContext(), 10);
				barTop = bounds.bottom - 2 * barHeight;
				barWidth = bounds.right - 2 * padding;

				String s = item.progress.substring(0, result);

				// Example: with bounds.right 200, padding 20 px and offset 4 px, "45%" gives
				// barWidth 160 and a fill that ends at 0.45*160+20-4 = 88.
				float progress = Float.parseFloat(s) / 100;

				int x = (int) (progress * barWidth + padding - progressOffset);
				x = x <= 0 ? 0 : x;
				// The track runs from padding to padding+barWidth+padding, which equals
				// bounds.right; the fill is inset 2 px at its top, bottom and left.
				Rect rect = new Rect(padding, barTop, padding + barWidth + padding, barTop + barHeight);
				backDrawable.setBounds(rect);
				Rect temp = new Rect(padding + 2, barTop + 2, x, barTop + barHeight - 2);
				frontDrawable.setBounds(temp);
				backDrawable.draw(canvas);
				frontDrawable.draw(canvas);
			}
			break;
		}
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		this.colorFilter = cf;
	}
}
