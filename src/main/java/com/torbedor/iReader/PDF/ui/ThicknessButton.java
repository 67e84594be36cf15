/*
 * One pen-thickness choice drawn as a view: an optional framed background, drawn as a nine-patch
 * when the resource has a chunk and scaled otherwise, with the thickness icon drawn on top.
 * setIcon converts the drawable to a bitmap once and caches its size for onDraw.
 */
package com.torbedor.iReader.PDF.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.torbedor.iReader.app.BitmapCache;
import com.torbedor.iReader.util.DisplayUtil;

public final class ThicknessButton extends View {
	private int backgroundId;
	private int iconWidth;
	private int iconHeight;
	private Bitmap icon;

	public ThicknessButton(Context context) {
		super(context);
	}

	public final void setBackgroundId(int backgroundId) {
		this.backgroundId = backgroundId;
	}

	public final void setIcon(Drawable drawable) {
		icon = DisplayUtil.toBitmap(drawable);
		iconWidth = icon.getWidth();
		iconHeight = icon.getHeight();
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect rect = new Rect(0, 0, getWidth(), getHeight());
		if (this.backgroundId != 0) {
			BitmapCache bitmapCache = BitmapCache.getInstance();
			int id = this.backgroundId;
			Bitmap bitmap = bitmapCache.getBitmap(id, null);
			byte[] chunk = bitmap.getNinePatchChunk();
			if (NinePatch.isNinePatchChunk(chunk)) {
				NinePatch ninePatch = new NinePatch(bitmap,
						chunk, null);
				ninePatch.draw(canvas, rect);
			} else {
				canvas.drawBitmap(bitmap, rect, rect,
						null);
			}
		}
		if (icon != null) {
			// center the icon inside the view
			int vertical = (rect.bottom - iconHeight) / 2;
			int horizontal = (rect.right - iconWidth) / 2;
			Rect iconRect = new Rect(rect);
			iconRect.top = (vertical + iconRect.top);
			iconRect.bottom = (vertical + iconRect.bottom);
			iconRect.left = (horizontal + iconRect.left);
			iconRect.right = (horizontal + iconRect.right);
			canvas.drawBitmap(icon, rect, iconRect, null);
		}
	}
}
