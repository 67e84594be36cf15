/*
 * Base of the chapter items that the book cache lists. Each item knows a span of the loader's
 * text, whether it opens a paragraph, its alignment and its margins. getText reads the span once
 * and keeps it until prepare drops it. layout cuts that text into OverflowHandler pieces, measured
 * one character at a time with the renderer's shared text paint. It adds the pieces to the
 * container's current line, starting a new line at each break character and whenever the text
 * width is used up.
 */
package com.torbedor.iReader.read.Core.cache;

import android.graphics.Paint;

import com.torbedor.iReader.read.Core.AbstractPageRenderer;
import com.torbedor.iReader.read.Core.ChapterLoader;
import com.torbedor.iReader.read.Core.PageTurner;
import com.torbedor.iReader.read.Core.Class.Alignment;
import com.torbedor.iReader.read.Core.Class.ElementMeta;

/**
 * One item of a chapter as the book cache lists it: a paragraph or a run of text (offset and
 * length in the loader's terms, length in characters), or a picture or block. layout() breaks its
 * text into the lines of the renderer's line container.
 */
public abstract class LineItem {
    public int id;
    protected final long offset;
    protected final int length;
    protected final boolean newLine;
    protected boolean markup;
    protected Alignment alignment = Alignment.left;
    protected byte marginLeft, marginTop, marginRight, marginBottom;
    private String text;

    protected LineItem(long offset, int length, boolean newLine) {
        this.offset = offset;
        this.length = length;
        this.newLine = newLine;
    }

    public int getLength() {
        return length;
    }

    public boolean hasContent() {
        return length > 0;
    }

    /** True when the item starts a new paragraph; false when it goes on in the current line. */
    public boolean isNewLine() {
        return newLine;
    }

    public Alignment getAlignment() {
        return alignment;
    }

    public int getLeftMargin() {
        return marginLeft;
    }

    public int getTopMargin() {
        return marginTop;
    }

    public int getRightMargin() {
        return marginRight;
    }

    public int getBottomMargin() {
        return marginBottom;
    }

    /** Drops the text read before, so the next layout reads it again. */
    public void prepare() {
        text = null;
    }

    public String getText(ChapterLoader loader) {
        // A cached string is returned even if the loader's text has changed since it was read;
        // call prepare first to read it again.
        if (text == null)
            text = loader.getText(offset, length, markup);
        return text;
    }

    /**
     * A line feed, a carriage return and the paragraph separator all end a paragraph.
     */
    private static boolean isBreak(char c) {
        return c == '\n' || c == '\r' || c == '\u2029';
    }

    /**
     * Lays count characters from start.offset into the line container and returns how many it
     * took. A paragraph starts on a new, indented line; text that does not fit the text width
     * goes on in the next line.
     */
    public int layout(PageTurner turner, ElementMeta start, String fileName, int count) {
        AbstractPageRenderer view = turner.view;
        PageLayout container = view.lineContainer;
        String text = getText(turner.chapterLoader);
        // Both ends are clamped to the text, so a start past its end or a count of 0 takes nothing
        // and returns 0.
        int from = Math.min(start.offset, text.length());
        int to = Math.min(text.length(), from + count);
        if (from >= to)
            return 0;
        Paint paint = AbstractPageRenderer.textPaint;
        float maxWidth = view.getTextWidth();
        // At offset 0 the item's own newLine flag decides; later in the text, only a break just
        // before the start makes a new paragraph.
        boolean paragraphStart = from == 0 ? newLine : isBreak(text.charAt(from - 1));
        if (paragraphStart || container.currentLine == null)
            container.startLine(paragraphStart);
        // The item overrides any alignment that an earlier item gave the same line.
        container.currentLine.alignment = alignment;
        int i = from;
        while (i < to) {
            char c = text.charAt(i);
            if (isBreak(c)) {
                container.currentLine.paragraphEnd = true;
                // A CR LF pair counts as one break, so "a\r\nb" ends the paragraph after "a" and
                // goes on with "b".
                i += c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n' ? 2 : 1;
                // A new line is opened only if more text follows in this call, so a break at the
                // end opens nothing.
                if (i < to)
                    container.startLine(true);
                continue;
            }
            TextLine line = container.currentLine;
            // An indented line has one character width less room.
            float room = maxWidth - line.getWidth() - (line.hasIndent ? view.charWidth : 0);
            float width = 0;
            int j = i;
            while (j < to && !isBreak(text.charAt(j))) {
                float w = paint.measureText(text, j, j + 1);
                // A character is refused only once something sits in the line, so a character
                // wider than the line still moves on. With room for 100 and characters 30 wide,
                // three fit and the fourth would make 120.
                if (width + w > room && (j > i || line.elements.size() > 0))
                    break;
                width += w;
                j++;
            }
            if (j > i) {
                ElementMeta meta = new ElementMeta();
                meta.chapter = start.chapter;
                meta.paragraph = start.paragraph;
                meta.offset = i;
                // The piece's offset is its index in the item's text, and its height is the
                // current line's height.
                OverflowHandler piece = new OverflowHandler(text.substring(i, j), meta, width, line.getHeight());
                piece.item = this;
                container.add(piece, true);
            }
            i = j;
            // Text stopped by the width goes on in a wrapped line; reaching the end of the item's
            // text marks the paragraph end.
            if (i < to && !isBreak(text.charAt(i)))
                container.startLine(false);
            else if (i == text.length())
                container.currentLine.paragraphEnd = true;
        }
        // Returns every character covered, breaks included.
        return to - from;
    }
}
