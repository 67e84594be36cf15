/*
 * An ImageView for gallery items that paints an optional background over its image, then either a
 * selection overlay when highlighted or a thin border otherwise. The background comes from a color
 * or from a cached bitmap resource. The overlay drawable is loaded only when highlighting is
 * switched on.
 */
package com.torbedor.iReader.ui.extension.pop.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.widget.ImageView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.BitmapCache;

public final class SelectableImageView extends ImageView {
    private Paint borderPaint;
    private Drawable overlay;
    private int overlayColor;
    private Drawable background;
    protected int overlayRes = -1;

    /**
     * A color of 0 leaves the item without a background; the overlay is fixed to the style_select
     * drawable.
     */
    public SelectableImageView(Context context, int color) {
        super(context);
        this.overlayRes = R.drawable.style_select;
        this.borderPaint = new Paint();
        this.borderPaint.setColor(getResources().getColor(R.color.gallery_item_stoken));
        this.borderPaint.setStyle(Paint.Style.STROKE);
        if (color != 0) {
            this.background = new ColorDrawable(color);
        }
        this.overlayColor = 0;
    }

    /**
     * resid -1 means no background; any other id must load from the cache, since the bitmap is
     * used without a null check. A bitmap carrying nine-patch data becomes a stretchable
     * NinePatchDrawable, and anything else a plain BitmapDrawable. An overlay of -1 means
     * highlighting never shows an overlay.
     */
    public SelectableImageView(Context context, int resid, int overlay) {
        super(context);
        this.overlayRes = overlay;
        this.borderPaint = new Paint();
        this.borderPaint.setColor(getResources().getColor(R.color.gallery_item_stoken));
        this.borderPaint.setStyle(Paint.Style.STROKE);
        if (resid != -1) {
            Bitmap rawBitmap = BitmapCache.getInstance().getBitmap(resid, null);
            byte[] chunk = rawBitmap.getNinePatchChunk();
            if (chunk != null) {
                this.background = new NinePatchDrawable(rawBitmap, chunk, new Rect(), "XML 9-patch");
            } else {
                this.background = new BitmapDrawable(rawBitmap);
            }
        }
        this.overlayColor = 0;
    }

    /**
     * Recolors the border to this fixed color at alpha 100 out of 255 and records the color in
     * overlayColor.
     */
    public final void shade() {
        this.overlayColor = -16777216;
        this.borderPaint.setColor(this.overlayColor);
        this.borderPaint.setAlpha(100);
    }

    public final void setHighlighted(boolean highlighted) {
        if (highlighted) {
            // The skin is asked first, and the app's own resources only if the skin returns no
            // drawable; the loaded overlay is kept until the view is unhighlighted.
            if (this.overlay == null && this.overlayRes != -1) {
                this.overlay = AppContext.skinBase.getDrawable(this.overlayRes);
                if (this.overlay == null) {
                    this.overlay = getResources().getDrawable(this.overlayRes);
                }
            }
        } else {
            // Dropping the reference means the next highlight looks the drawable up again.
            this.overlay = null;
        }
        invalidate();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // The background is painted after super.onDraw, so it lies on top of the image drawable;
        // the overlay or border comes last.
        super.onDraw(canvas);
        if (this.background != null) {
            this.background.setBounds(canvas.getClipBounds());
            this.background.draw(canvas);
        }
        if (this.overlay != null) {
            Rect r = canvas.getClipBounds();
            this.overlay.setBounds(r);
            this.overlay.draw(canvas);
        } else {
            // Without a selection overlay, draw a one-pixel border inside the bounds
            Rect r = canvas.getClipBounds();
            // A stroke at the right or bottom edge of the bounds would fall one pixel outside, so
            // for a 100 by 40 item the rectangle runs to 99 and 39.
            r.right--;
            r.bottom--;
            canvas.drawRect(r, this.borderPaint);
        }
    }
}
