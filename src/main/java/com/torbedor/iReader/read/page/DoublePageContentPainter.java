/*
 * Reuses SinglePageContentPainter's prepare, time and progress helpers on the shared titlePaint.
 * getPageWidth serves as the header bar height and getPageHeight as the footer bar height; a bar
 * with zero height is not painted.
 */
package com.torbedor.iReader.read.page;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.torbedor.iReader.read.Core.AbstractPageRenderer;
import com.torbedor.iReader.read.Core.Class.TextPainter;

/**
 * Paints the header and footer of a double page: the chapter title over the left column, the
 * time under it and the reading progress under the right column.
 */
final class DoublePageContentPainter {
    void draw(TextPainter painter, Canvas canvas, DoublePageLayout layout) {
        Paint paint = AbstractPageRenderer.titlePaint;
        int header = layout.getPageWidth();
        int footer = layout.getPageHeight();
        if (header > 0) {
            SinglePageContentPainter.prepare(paint, header);
            // The title baseline sits 30% of the bar above the text top, e.g. a 40 px bar puts it
            // 12 px above.
            canvas.drawText(painter.title, layout.getTextLeft(), layout.getTextTop() - header * 0.3f, paint);
        }
        if (footer > 0) {
            SinglePageContentPainter.prepare(paint, footer);
            float y = layout.getContentHeight2() - footer * 0.3f;
            canvas.drawText(SinglePageContentPainter.time(), layout.getTextLeft(), y, paint);
            String text = SinglePageContentPainter.progress(painter);
            // Right-aligned: the measured text width is taken off the inner width less the left
            // margin.
            canvas.drawText(text, layout.getInnerWidth() - layout.getTextLeft() - paint.measureText(text), y, paint);
        }
    }
}
