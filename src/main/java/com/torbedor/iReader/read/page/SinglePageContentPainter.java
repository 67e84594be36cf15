/*
 * The static helpers are shared with DoublePageContentPainter. draw places its texts in the page
 * bitmap's coordinates by subtracting the top inset from layout positions. Both painters use the
 * static AbstractPageRenderer.titlePaint, and prepare changes it on every call.
 */
package com.torbedor.iReader.read.page;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.torbedor.iReader.read.Core.AbstractPageRenderer;
import com.torbedor.iReader.read.Core.Class.TextPainter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Paints the header (the chapter title) and the footer (the time and the reading progress) of a
 * page, in the info bars above and below its text, in the text's colour.
 */
final class SinglePageContentPainter {
    static void prepare(Paint titlePaint, float barHeight) {
        titlePaint.setColor(AbstractPageRenderer.textPaint.getColor());
        titlePaint.setTypeface(AbstractPageRenderer.textPaint.getTypeface());
        // The text is 60% of the bar height but never below 8 px, e.g. a 30 px bar gives 18 px and
        // a 10 px bar gives 8.
        titlePaint.setTextSize(Math.max(8f, barHeight * 0.6f));
    }

    static String progress(TextPainter painter) {
        // progress is a fraction, so 0.4567 prints as 45.7%; Locale.US keeps the decimal point a
        // dot.
        return String.format(Locale.US, "%.1f%%", painter.progress * 100f);
    }

    static String time() {
        // 24-hour clock at the moment of drawing, e.g. 09:05.
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
    }

    /** The header and footer; the selection pass (normal false) paints them too. */
    void draw(TextPainter painter, Canvas canvas, SinglePageLayout layout, boolean normal) {
        Paint paint = AbstractPageRenderer.titlePaint;
        // the page bitmap starts at the top inset (getContentWidth) of the surface
        int top = layout.getContentWidth();
        int header = layout.getPageWidth();
        int footer = layout.getPageHeight();
        if (header > 0) {
            prepare(paint, header);
            canvas.drawText(painter.title, layout.getTextLeft(), layout.getTextTop() - top - header * 0.3f, paint);
        }
        if (footer > 0) {
            prepare(paint, footer);
            // The baseline sits 70% into the footer bar below the content, e.g. content height
            // 1000, inset 40 and bar 30 give 981.
            float y = layout.getContentHeight() - top + footer * 0.7f;
            canvas.drawText(time(), layout.getTextLeft(), y, paint);
            String text = progress(painter);
            canvas.drawText(text, layout.getTextRight() - paint.measureText(text), y, paint);
        }
    }
}
