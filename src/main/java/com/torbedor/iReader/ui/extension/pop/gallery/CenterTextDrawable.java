/*
 * Draws one line of text centered in a gallery item, in a skin color that depends on whether the
 * item is selected. Text size and metrics are fixed at construction.
 */
package com.torbedor.iReader.ui.extension.pop.gallery;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;

public final class CenterTextDrawable extends GalleryItemDrawable {
	private String text;
	private float baseline;
	private Paint paint;
	private float width;

	public CenterTextDrawable(String text, int width) {
		this.text = text;
		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		this.paint.setTextAlign(Paint.Align.CENTER);
		this.paint.setTextSize(AppContext.getContext().getResources().getDimension(R.dimen.pop__font_size__small));
		Paint.FontMetricsInt metrics = this.paint.getFontMetricsInt();
		// Shifting by one halves the value, since bottom minus top is never negative. The result
		// moves the baseline so the text box sits vertically centered.
		this.baseline = (float) (((metrics.bottom - metrics.top) >> 1) - metrics.bottom);
		this.colorRes = R.color.box__color__content_s;
		this.width = (float) width;
	}

	@Override
	public final void draw(Canvas canvas) {
		// The selected color comes from colorRes, set here to the content_s color; otherwise the
		// menu content color is used.
		if (this.selected) {
			this.paint.setColor(AppContext.skinBase.getColor(this.colorRes));
		} else {
			this.paint.setColor(AppContext.skinBase.getColor(R.color.menu__color__content));
		}
		canvas.drawText(this.text, this.width / 2.0f, this.baseline + ((float) (canvas.getClipBounds().bottom >> 1)), this.paint);
	}
}
