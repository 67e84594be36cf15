/*
 * Works out a thumbnail's pixel size from the page size in points and the dp box, then leaves the
 * drawing to a PageRenderer; the static renderer is the fallback that PdfManager also hands out.
 */
package com.torbedor.iReader.PDF.core;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.torbedor.iReader.JNI.Pdf;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.util.DisplayUtil;

/**
 * Draws page thumbnails: the page fitted, in its own proportions, into 76 x 100 dp (the cell of
 * the progress strip).
 */
public final class ThumbRenderer {
    /** The renderer of the open document; used when a caller gives none. */
    public static PageRenderer renderer;

    private ThumbRenderer() {
    }

    public static Bitmap render(Pdf pdf, int page, PageRenderer pageRenderer) {
        PageRenderer r = pageRenderer != null ? pageRenderer : renderer;
        PointF size = pdf.getPageSize(page);
        // With no renderer or no page size, the result is null rather than a blank bitmap.
        if (r == null || size == null) {
            return null;
        }
        int maxWidth = DisplayUtil.dipToPixel(AppContext.getContext(), 76);
        int maxHeight = DisplayUtil.dipToPixel(AppContext.getContext(), 100);
        // The smaller ratio keeps the whole page inside the box: with a 152 x 200 px box and a 612
        // x 792 page, scale is min(0.248, 0.253) = 0.248, giving 152 x 197.
        float scale = Math.min(maxWidth / size.x, maxHeight / size.y);
        // Each side is at least 1 pixel, so a very thin page still gets a valid size.
        return r.render(pdf, page, Math.max(1, Math.round(size.x * scale)),
                Math.max(1, Math.round(size.y * scale)));
    }
}
