/*
 * A line is filled by add, which places each piece at the running width, records where the line
 * starts and ends, and grows the height to the tallest piece. After layout, draw sets each piece's
 * left edge from the line's x and paints it, and getRange turns start and end into a CursorInfo.
 * The width, height and remaining width tell the layout how full the line is.
 */
package com.torbedor.iReader.read.Core.cache;

import com.torbedor.iReader.read.Core.Class.Alignment;
import com.torbedor.iReader.read.Core.Class.ElementMeta;

import java.util.ArrayList;

/**
 * One laid-out line: its pieces of text, where in the book it starts and ends (the end is the
 * place after its last character), and whether it starts or ends a paragraph.
 */
public class TextLine {
    public ArrayList<OverflowHandler> elements = new ArrayList<OverflowHandler>();
    public boolean isParagraphStart;
    public boolean paragraphEnd;
    public boolean hasIndent;
    /** The chapter this line starts, -1 when it starts none. */
    public int chapterStart = -1;
    public ElementMeta start = new ElementMeta();
    public ElementMeta end = new ElementMeta();
    Alignment alignment = Alignment.left;
    /**
     * The text area's width when the line was opened; getRemainingWidth measures against it.
     */
    private final float maxWidth;
    /** The text's height, or a taller picture's. */
    private float height;
    float width;

    public TextLine(boolean paragraphStart, float maxWidth, float height) {
        this.isParagraphStart = paragraphStart;
        this.hasIndent = paragraphStart;
        this.maxWidth = maxWidth;
        this.height = height;
    }

    void add(OverflowHandler piece) {
        // lineX is the piece's distance from the line's left edge; for example, pieces 30 and 50
        // wide get 0 and 30.
        piece.lineX = width;
        piece.line = this;
        // Only the first piece sets start, so the line begins where its first piece begins.
        if (elements.isEmpty())
            start.set(piece.meta);
        elements.add(piece);
        width += piece.getWidth();
        height = Math.max(height, piece.getHeight());
        end.set(piece.meta);
        // end is one past the last character: a piece at offset 100 with 12 characters gives 112.
        end.offset = piece.meta.offset + piece.getText().length();
    }

    /** -1: the line's x follows from its alignment. */
    public float getFixedX() {
        return -1;
    }

    public Alignment getAlignment() {
        return alignment;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getTextHeight() {
        return height;
    }

    public float getRemainingWidth() {
        // Clamped at zero because add never refuses a piece, so width can pass maxWidth.
        return Math.max(0f, maxWidth - width);
    }

    /** The last piece of the line, null for an empty line. */
    public OverflowHandler getOverflow() {
        return elements.isEmpty() ? null : elements.get(elements.size() - 1);
    }

    /**
     * Draws the line's pieces with its left edge at x and its baseline at y; each piece keeps where
     * it was drawn (left, top in the text area) for taps and selections.
     */
    public void draw(android.graphics.Canvas canvas, android.graphics.Paint paint, float x, float y) {
        // left is recomputed on every draw, so it always reflects the x of the latest draw.
        for (OverflowHandler piece : elements) {
            piece.left = x + piece.lineX;
            piece.draw(canvas, paint, y);
        }
    }

    /** The text of the line, from its start to its end. */
    public com.torbedor.iReader.read.Core.Class.CursorInfo getRange(com.torbedor.iReader.read.Core.ChapterLoader loader) {
        com.torbedor.iReader.read.Core.Class.CursorInfo range = new com.torbedor.iReader.read.Core.Class.CursorInfo();
        range.setElement(true, start);
        range.setElement(false, end);
        return range;
    }
}
