/*
 * Cover view for the showType 2 layout. It draws its normal content, then the bitmap set through
 * setOverlayBitmap scaled into the clip bounds, then the recommend_books drawable stretched over
 * the whole area on top, like a frame.
 */
package com.torbedor.iReader.Recommend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.BitmapCache;

public class RecommendImageView_EX extends ImageView {
	private Bitmap overlayBitmap;

	public RecommendImageView_EX(Context context) {
		super(context);
	}

	public RecommendImageView_EX(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecommendImageView_EX(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void setOverlayBitmap(Bitmap bitmap) {
		this.overlayBitmap = bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Rect rect1 = canvas.getClipBounds();
		super.onDraw(canvas);
		if (overlayBitmap != null) {
			// Insets the cover 5 px from the top and right, e.g. clip 0,0,270,360 gives
			// 0,5,265,360, so the frame drawn last shows around it.
			Rect overlayRect = new Rect(rect1.left, rect1.top + 5,
					rect1.right - 5, rect1.bottom);
			Rect fullRect = new Rect(0, 0, overlayBitmap.getWidth(),
					overlayBitmap.getHeight());
			canvas.drawBitmap(overlayBitmap, fullRect, overlayRect, null);
		}
		Bitmap background = BitmapCache.getInstance().getBitmap(R.drawable.recommend_books, null);

		Rect srcRect = new Rect(0, 0, background.getWidth(),
				background.getHeight());
		canvas.drawBitmap(background, srcRect, rect1, null);
	}
}
