/*
 * Lists what each page renderer provides: the text box size, taking a PageInfo style, resizing its
 * bitmaps, drawing a page's lines from a PageCursor through a PageTurner, and drawing the header
 * and footer from a TextPainter. It also covers putting whole pages, frames, overlays and
 * selections onto a surface.
 */
package com.torbedor.iReader.read.Core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

import com.torbedor.iReader.effect.CanvasOverlay;
import com.torbedor.iReader.read.b.scroll.SelectionLayer;

import com.torbedor.iReader.read.Core.Class.TextPainter;

/**
 * What a page renderer supplies for a page style: the size of the text box, and drawing the
 * lines of a page and its header and footer.
 */
public interface ReadStyle {
    int getTextWidth();

    int getTextHeight();

    void setLayoutConfig(PageInfo style);

    void resizeBitmaps(int width, int height, boolean landscapeChanged);

    /**
     * Draws the lines that the cursor records, from startLine to endLine of its container.
     */
    void drawTextLines(PageCursor cursor, Canvas canvas, PageTurner turner);

    void drawContent(TextPainter painter, Canvas canvas);

    // The page as the reading screen shows it: bitmaps, the surface and the text box's edges.

    int getContentHeight2();

    /**
     * Draws a page bitmap that has already been prepared onto the given canvas.
     */
    void drawPage(Bitmap page, Canvas canvas);

    void drawPageToSurface(Bitmap page, SurfaceHolder holder);

    void drawFrameToSurface(SurfaceHolder holder);

    void drawCustomToSurface(CanvasOverlay overlay, SurfaceHolder holder);

    void drawSelectionToSurface(SelectionLayer selection, SurfaceHolder holder);

    int getPageWidth2();

    int getPageHeight2();

    int getTextTop();

    int getTextBottom();

    int getTextLeft();

    int getTextRight();

    int getInnerWidth();
}
