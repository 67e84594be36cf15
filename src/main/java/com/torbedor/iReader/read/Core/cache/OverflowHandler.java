/*
 * A measured run of text inside one line, positioned by its line and, once drawn, by top and left
 * on the text area. It maps selections back to book places: selectInRect picks characters by x
 * position and selectInCursor by book place. Both hand the chosen index span to select, which
 * builds a PageArea with its corners and offsets. meta.offset is the book offset of the first
 * character, so character i sits at meta.offset + i.
 */
package com.torbedor.iReader.read.Core.cache;

import android.graphics.Paint;
import android.graphics.Rect;

import com.torbedor.iReader.read.Core.ChapterLoader;
import com.torbedor.iReader.read.Core.Class.CursorInfo;
import com.torbedor.iReader.read.Core.Class.ElementMeta;
import com.torbedor.iReader.read.Core.Class.PageArea;

/**
 * A piece of text laid out in a line: its text, where in the book it starts (meta), and its
 * place and size in the line.
 */
public class OverflowHandler {
    /** Where the piece was last drawn in the text area (see TextLine.draw). */
    public float top;
    public float left;
    /** Its x in its line. */
    float lineX;
    /** The line it was laid out in (see TextLine.add). */
    TextLine line;
    public final ElementMeta meta;
    /** The chapter item it was laid out from. */
    public LineItem item;
    private final String text;
    private final float width;
    private final float height;

    public OverflowHandler(String text, ElementMeta meta, float width, float height) {
        this.text = text;
        this.meta = meta;
        this.width = width;
        this.height = height;
    }

    public String getText() {
        return text;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    private PageArea select(Paint paint, int from, int to) {
        if (from >= to)
            return null;
        PageArea area = new PageArea();
        // Corners come from measuring the text before the span and within it. top is set by draw,
        // so before any draw it is 0.
        float x = left + paint.measureText(text, 0, from);
        float x2 = x + paint.measureText(text, from, to);
        area.bounds.start.set((int) x, (int) top);
        area.bounds.end.set((int) x2, (int) (top + height));
        area.text = text.substring(from, to);
        area.offsets.setOffset(true, meta.offset + from);
        // The end offset is the place just after the last chosen character.
        area.offsets.setOffset(false, meta.offset + to);
        return area;
    }

    /** The characters whose middle lies between range.left and range.right. */
    public PageArea selectInRect(Paint paint, Rect range, ChapterLoader loader) {
        int from = -1, to = -1;
        float x = left;
        for (int i = 0; i < text.length(); i++) {
            float w = paint.measureText(text, i, i + 1);
            float middle = x + w / 2;
            // A character counts when its midpoint lies in the range. With 10-pixel characters
            // from left 0 and a range from 12 to 28, midpoints 15 and 25 match, giving from 1 and
            // to 3.
            if (middle >= range.left && middle <= range.right) {
                if (from < 0)
                    from = i;
                // to follows the last match, so the span runs from the first matching character to
                // the last.
                to = i + 1;
            }
            x += w;
        }
        return from < 0 ? null : select(paint, from, to);
    }

    /** The characters that lie between the cursor's start and end. */
    public PageArea selectInCursor(Paint paint, CursorInfo cursor, ChapterLoader loader) {
        ElementMeta at = new ElementMeta();
        at.set(meta);
        int from = -1, to = -1;
        for (int i = 0; i < text.length(); i++) {
            at.offset = meta.offset + i;
            // The start is inclusive and the end exclusive, since a cursor's end lies just after
            // its last character.
            if (ElementMeta.compare(at, cursor.getElement(true)) >= 0
                    && ElementMeta.compare(at, cursor.getElement(false)) < 0) {
                if (from < 0)
                    from = i;
                to = i + 1;
            }
        }
        return from < 0 ? null : select(paint, from, to);
    }

    /** Draws the text at its left, on the baseline y. */
    void draw(android.graphics.Canvas canvas, Paint paint, float y) {
        // The font's ascent is negative, so top is the text's upper edge above the baseline.
        top = y + paint.ascent();
        canvas.drawText(text, left, y, paint);
    }

    /**
     * The piece ends its line early, before a picture that does not fit in the space left: the
     * line takes up that space too, so it counts as full.
     */
    public void handle(int space) {
        // A zero or negative space leaves the width unchanged; line must already be set by
        // TextLine.add.
        if (space > 0)
            line.width += space;
    }
}
