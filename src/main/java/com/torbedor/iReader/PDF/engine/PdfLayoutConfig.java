/*
 * Supplies the page loader's layout scale: the largest scale, in pixels per point, at which the
 * whole page fits on the display.
 */
package com.torbedor.iReader.PDF.engine;

import android.graphics.PointF;
import android.util.DisplayMetrics;

import com.torbedor.iReader.JNI.Pdf;
import com.torbedor.iReader.PDF.core.PageLoader;
import com.torbedor.iReader.app.AppContext;

/**
 * The reader's page layout: a whole page fitted into the screen.
 */
public final class PdfLayoutConfig extends PageLoader {
    @Override
    protected float getScale(Pdf pdf, int page) {
        PointF size = pdf.getPageSize(page);
        if (size == null) {
            // An unknown page size falls back to scale 1.
            return 1;
        }
        DisplayMetrics metrics = AppContext.getResources().getDisplayMetrics();
        // A 612 x 792 page on a 1080 x 1920 screen gives min(1.76, 2.42) = 1.76, so the width
        // fills the screen.
        return Math.min(metrics.widthPixels / size.x, metrics.heightPixels / size.y);
    }
}
