/*
 * Paints a preview tile for a reading theme. It first fills the day background, either the cached
 * background image stretched to the clip bounds or the plain day color when there is no image or
 * it can't be loaded. It then draws the theme name centered, in the day font and color.
 */
package com.torbedor.iReader.ui.extension.pop.gallery;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.BitmapCache;
import com.torbedor.iReader.app.ConfigManager;
import com.torbedor.iReader.read.settings.ThemeSettings;
import com.torbedor.iReader.util.DisplayUtil;

public final class BookCoverDrawable extends GalleryItemDrawable {
	private ThemeSettings book;
	private float baseline;
	private Paint paint;
	private String title;
	private float width;

	public BookCoverDrawable(ThemeSettings themeSettings, int width) {
		this.book = themeSettings;
		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		this.paint.setColor(this.book.dayFontColor);
		this.paint.setTextSize(DisplayUtil.scaleToScreen(AppContext.getContext(), 0.07f));
		this.paint.setTypeface(ConfigManager.getInstance().getTypeface(this.book.dayFontFamily));
		this.paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetricsInt metrics = this.paint.getFontMetricsInt();
		// Offset from the vertical center to the baseline that centers the glyph box. With top -30
		// and bottom 8, (38 / 2) - 8 = 11, so drawing at center + 11 spans center - 19 to center +
		// 19.
		this.baseline = (float) (((metrics.bottom - metrics.top) / 2) - metrics.bottom);
		this.width = (float) width;
		this.title = this.book.themeName;
	}

	@Override
	public final void draw(Canvas canvas) {
		if (this.book.dayUseBgImage) {
			Bitmap b = BitmapCache.getInstance().getBitmap(this.book.dayBgImagePath, null);
			if (b != null) {
				canvas.drawBitmap(b, new Rect(0, 0, b.getWidth(), b.getHeight()), canvas.getClipBounds(), null);
			} else {
				canvas.drawColor(this.book.dayBgColor);
			}
		} else {
			canvas.drawColor(this.book.dayBgColor);
		}
		// The horizontal center comes from the width given at construction, and the vertical
		// center from half the clip bottom.
		canvas.drawText(this.title, this.width / 2.0f, this.baseline + ((float) (canvas.getClipBounds().bottom / 2)), this.paint);
	}
}
