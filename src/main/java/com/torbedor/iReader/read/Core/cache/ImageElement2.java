/*
 * Lays out and draws one image on a page of the reader. layout() sizes the image and places it as
 * a PictureSlot on the current line of the renderer's line container, moving to a new line when
 * the image does not fit. Size comes from the owning ImageElement's width and height times the
 * line height, or from the image's own bounds when either of those is zero. clipPoint() shrinks a
 * size to a box while keeping the aspect ratio. draw() decodes the image from the NativeFile and
 * scales it into the given rectangle, using the isPng flag that layout() records.
 */
package com.torbedor.iReader.read.Core.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;

import com.torbedor.iReader.JNI.NativeFile;
import com.torbedor.iReader.JNI.NativeInputStream;
import com.torbedor.iReader.app.BitmapCache;
import com.torbedor.iReader.read.Core.AbstractPageRenderer;
import com.torbedor.iReader.read.Core.Class.Alignment;
import com.torbedor.iReader.read.Core.Class.ElementMeta;

import java.io.InputStream;

final class ImageElement2 extends PageElement {
    public NativeFile source;
    private boolean isPng;
    /**
     * Shift added to the draw rectangle by draw(), in pixels, when non-zero.
     */
    private float offsetX;
    private float offsetY;

    public ImageElement2(LineItem line, short id, int level) {
        this.owner = line;
        this.meta = new ElementMeta();
        this.meta.kind = 0;
        this.meta.id = id;
        this.meta.level = level;
    }

    // Shrinks (width, height) so that it fits into maxWidth x maxHeight, keeping the aspect ratio.
    private static Point clipPoint(int width, int height, int maxWidth, int maxHeight) {
        Point result = new Point();
        if (height - maxHeight <= 0 && width - maxWidth <= 0) {
            result.x = width;
            result.y = height;
        } else if (height > maxHeight && width < maxWidth) {
            result.y = maxHeight;
            result.x = (int) (((float) width) * (((float) result.y) / ((float) height)));
        } else if (height < maxHeight && width > maxWidth || Math.abs(height - maxHeight) < Math.abs(width - maxWidth)) {
            result.x = maxWidth;
            result.y = (int) (((float) height) * (((float) result.x) / ((float) width)));
        } else {
            result.y = maxHeight;
            result.x = (int) (((float) width) * (((float) result.y) / ((float) height)));
        }
        // Final clamp, so neither side exceeds its maximum even after rounding or a zero-sized
        // maximum.
        result.y = result.y <= maxHeight ? result.y : maxHeight;
        result.x = result.x <= maxWidth ? result.x : maxWidth;
        return result;
    }

    @Override
    public final int layout(AbstractPageRenderer layout, boolean temp, boolean update) {
        // 1 means the image already starts a fresh line, so no indent correction and no forced
        // wrap apply.
        int newLine = layout.lineContainer.currentLine.getRemainingWidth() == 0.0f ? 1 : 0;
        float scale = layout.getLineHeight();
        float leftMargin = this.owner.getLeftMargin() * scale;
        float rightMargin = this.owner.getRightMargin() * scale;
        float topMargin = this.owner.getTopMargin() * scale;
        float bottomMargin = this.owner.getBottomMargin() * scale;
        // Height available to one image: the text height divided by pageMode, less the scaled top
        // and bottom margins and the line spacing.
        int maxHeight = (int) (layout.getTextHeight() / layout.pageMode - topMargin - bottomMargin - layout.getLineSpacing());
        // Reserve one character width for alignments other than left and right.
        float minWidth = this.owner.getAlignment() != Alignment.left ? this.owner.getAlignment() != Alignment.right ? layout.charWidth : 0.0f : 0.0f;
        // Break before the image if the owner asks for a new line while the current line already
        // holds elements and still has room, or if the current line is already as tall as an image
        // may be.
        if (layout.lineContainer.currentLine.elements.size() > 0 && layout.lineContainer.currentLine.getRemainingWidth() > 0.0f && this.owner.isNewLine()
                || maxHeight == layout.lineContainer.currentLine.getTextHeight()) {
            layout.lineContainer.startLine(this.owner.isNewLine());
            layout.originX = 0.0f;
            newLine = 1;
        }
        float usableWidth = layout.getTextWidth();
        // Width left on the line from originX onward, less the indent reserve on a continued
        // indented line.
        int maxWidth = (int) ((newLine == 0 && layout.lineContainer.currentLine.hasIndent ? usableWidth - minWidth : usableWidth) - layout.originX);
        Point size = new Point();
        ImageElement element = (ImageElement) this.owner;
        float naturalWidth = element.getWidth();
        float naturalHeight = element.getHeight();
        int wp = (int) (element.getWidth() * scale);
        int hp = (int) (scale * element.getHeight());
        // A zero dimension means the size must be read from the image itself; inJustDecodeBounds
        // reads only the header, not the pixels.
        if (naturalWidth == 0.0f || naturalHeight == 0.0f) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                InputStream inputStream = new NativeInputStream(this.source, element.getSourceId());
                options = BitmapCache.getInstance().decode(inputStream, "T_" + this.owner.id + this.meta.toKey(), options);
                if (options.outMimeType != null && options.outMimeType.contains("png")) {
                    this.isPng = true;
                }
                if (wp == 0 && hp == 0) {
                    wp = options.outWidth;
                    hp = options.outHeight;
                } else if (wp > 0) {
                    hp = (int) ((float) wp / options.outWidth * options.outHeight);
                } else if (hp > 0) {
                    wp = (int) ((float) hp / options.outHeight * options.outWidth);
                }
                size = clipPoint(wp, hp, maxWidth, maxHeight);
                // Wrap if the image does not fit the continued line, if no width is left, or if
                // fitting it would shrink it below half its natural width.
                if (newLine == 0 && size.x > maxWidth || maxWidth <= 0 || newLine == 0 && size.x < options.outWidth / 2) {
                    OverflowHandler overflow = layout.lineContainer.currentLine.getOverflow();
                    if (overflow != null) {
                        overflow.handle(maxWidth);
                    }
                    layout.lineContainer.startLine(false);
                    layout.valid = false;
                    layout.originX = 0.0f;
                    size = clipPoint(wp, hp, (int) getMaxWidth(layout), maxHeight);
                }
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (newLine == 0 && wp > maxWidth || maxWidth <= 0) {
            OverflowHandler overflow = layout.lineContainer.currentLine.getOverflow();
            if (overflow != null) {
                overflow.handle(maxWidth);
            }
            layout.lineContainer.startLine(false);
            layout.valid = false;
            layout.originX = 0.0f;
            size.x = wp;
            size.y = hp;
            size = clipPoint(wp, hp, (int) getMaxWidth(layout), maxHeight);
        } else if (wp <= maxWidth && hp <= maxHeight) {
            size.x = wp;
            size.y = hp;
        } else {
            size = clipPoint(wp, hp, (int) getMaxWidth(layout), maxHeight);
        }
        PictureSlot slot = new PictureSlot(this, size.x, size.y);
        layout.lineContainer.add(slot, true);
        // Advance past the image and its horizontal margins so the next element starts after it.
        layout.originX += (leftMargin + rightMargin) + size.x;
        return 0;
    }

    public final void draw(Canvas canvas, Paint paint, Rect r) {
        int scale = 1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        // The caller's Rect is shifted in place, so it sees the offset values afterwards.
        if (this.offsetX != 0.0f) {
            r.left = (int) (((float) r.left) + this.offsetX);
            r.right = (int) (((float) r.right) + this.offsetX);
        }
        if (this.offsetY != 0.0f) {
            r.top = (int) (((float) r.top) + this.offsetY);
            r.bottom = (int) (((float) r.bottom) + this.offsetY);
        }
        try {
            ImageElement element = (ImageElement) this.owner;
            InputStream inputStream = new NativeInputStream(this.source, element.getSourceId());
            int retry = 0;
            // On out-of-memory, retry with a doubled sample size.
            while (retry < 5) {
                try {
                    options.inSampleSize = scale;
                    options.inJustDecodeBounds = false;
                    options.inPurgeable = true;
                    // PNG keeps an alpha channel at 16 bits per pixel; other images use RGB_565,
                    // which has no alpha.
                    options.inPreferredConfig = this.isPng ? Bitmap.Config.ARGB_4444 : Bitmap.Config.RGB_565;
                    Bitmap bm = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(inputStream, null, options), r.width(), r.height(), true);
                    if (bm != null) {
                        // Flag 2 is Paint.FILTER_BITMAP_FLAG; bitmap filtering is switched on for
                        // this draw and off again afterwards.
                        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 2));
                        canvas.drawBitmap(bm, new Rect(0, 0, bm.getWidth(), bm.getHeight()), r, paint);
                        canvas.setDrawFilter(new PaintFlagsDrawFilter(2, 0));
                    }
                } catch (OutOfMemoryError e) {
                    System.gc();
                    scale <<= 1;
                    retry++;
                    inputStream.close();
                    // The failed decode consumed the stream, so it is reopened before the next
                    // attempt.
                    inputStream = new NativeInputStream(this.source, element.getSourceId());
                    continue;
                } catch (Exception e2) {
                    // any other failure ends the attempts
                }
                // Reached after a successful draw or any non-memory failure; either ends the loop.
                break;
            }
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
