/*
 * Draws a page thumbnail's frame. An optional background bitmap is drawn within a fixed height,
 * centred vertically when it is shorter. When the inherited selected flag is set, the
 * pdf_thumb_border resource is stretched over the clip bounds. The constructor prepares a centred,
 * bold, anti-aliased label paint from the given text size.
 */
package com.torbedor.iReader.PDF.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.ui.extension.pop.gallery.GalleryItemDrawable;

/**
 * 缩略图边框
 */
public final class ThumbBorderDrawable extends GalleryItemDrawable
{
    private Paint                textPaint;
    private String               pageLabel;
    private int                  borderResId;
    private int                  textBaseline;
    private Bitmap               background = null;
    private int height;

    public ThumbBorderDrawable(String pageLabel, int textSize, int height)
    {
        this.pageLabel = pageLabel;

        this.borderResId = R.drawable.pdf_thumb_border;

        this.textPaint = new Paint();
        this.textPaint.setAntiAlias(true);
        this.textPaint.setTextSize(textSize);
        this.textPaint.setFakeBoldText(true);
        this.textPaint.setTextAlign(Paint.Align.CENTER);

        Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
        // This is the distance from the text box's vertical centre to its baseline. With top -30
        // and bottom 8, (8 + 30) / 2 - 8 = 11.
        this.textBaseline = (metrics.bottom - metrics.top) / 2 - metrics.bottom;
        
        this.height = height;
    }

    @Override
    public final void draw(Canvas canvas)
    {
        Rect aRectCanvas = canvas.getClipBounds();
        // The vertical span is forced to 0..height whatever the clip says, while the horizontal
        // span follows the clip.
        aRectCanvas.top = 0;
        aRectCanvas.bottom = height;
        
        if (background != null)
        {
            // A shorter background is centred: a height of 200 and a 150-pixel bitmap give top 25
            // and bottom 175. A taller bitmap is scaled into 0..height.
            if (background.getHeight() < aRectCanvas.bottom)
            {
                aRectCanvas.top += (aRectCanvas.bottom - background.getHeight()) / 2;
                aRectCanvas.bottom = aRectCanvas.top + background.getHeight();
            }
            canvas.drawBitmap(background, new Rect(0, 0, background.getWidth(), background.getHeight()), aRectCanvas, null);
        }

        Rect rect = canvas.getClipBounds();
        if (selected)
        {
            if (borderResId != 0)
            {
                Bitmap bitmap = com.torbedor.iReader.app.BitmapCache.getInstance().getBitmap(
                        borderResId, null);
                
                byte[] toCheck = bitmap.getNinePatchChunk();
                // A nine-patch border stretches according to its chunk. A plain bitmap is drawn
                // with the clip rect as both source and destination.
                if (NinePatch.isNinePatchChunk(toCheck))
                {
                    NinePatch patch = new NinePatch(bitmap, toCheck, null);
                    patch.draw(canvas, rect);
                }
                else
                {
                    canvas.drawBitmap(bitmap, rect, rect, null);
                }
            }
        }
    }

    /**
     * Alpha and colour filters are ignored; both bitmap draws pass a null paint.
     */
    @Override
    public final void setAlpha(int alpha)
    {
    }

    @Override
    public final void setColorFilter(ColorFilter cf)
    {
    }

    @Override
    public final int getOpacity()
    {
        // 0 equals PixelFormat.UNKNOWN.
        return 0;
    }
}
