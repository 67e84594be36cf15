/*
 * A plain view used as one color swatch. When a background resource id is set, it draws that image
 * over the view's own background color, stretched as a nine-patch when the bitmap carries a
 * nine-patch chunk and otherwise scaled to the view's bounds.
 */
package com.torbedor.iReader.PDF.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.view.View;

import com.torbedor.iReader.app.BitmapCache;

public final class ColorButton extends View {
	private int backgroundId;

	public ColorButton(Context context) {
		super(context);
	}

	public final void setBackgroundId(int backgroundId) {
		this.backgroundId = backgroundId;
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Zero means unselected, so only the background color shows.
		if (backgroundId != 0) {
			Rect rect = new Rect(0, 0, getWidth(), getHeight());
			Bitmap bitmap = BitmapCache.getInstance().getBitmap(backgroundId,null);
			byte[] chunk = bitmap.getNinePatchChunk();
			if (NinePatch.isNinePatchChunk(chunk)) {
				NinePatch ninePatch = new NinePatch(bitmap,chunk, null);
				ninePatch.draw(canvas, rect);
			} else {
				canvas.drawBitmap(bitmap, rect, rect, null);
			}
		}
	}
}
