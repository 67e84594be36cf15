package com.torbedor.iReader.read.Core;

import android.graphics.Canvas;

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

    void drawTextLines(PageCursor cursor, Canvas canvas, PageTurner turner);

    void drawContent(TextPainter painter, Canvas canvas);
}
