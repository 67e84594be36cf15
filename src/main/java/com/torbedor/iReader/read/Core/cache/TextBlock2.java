/*
 * A zero-length line item that starts a new line and carries a box's attributes: size, alignment,
 * margins, a source and a title, each set through its setter. The flags given at construction stay
 * with it.
 */
package com.torbedor.iReader.read.Core.cache;

import com.torbedor.iReader.read.Core.Class.Alignment;

/**
 * A block of the book (a box with a size, a source and a title); it holds no text, so the text
 * layout passes over it.
 */
public class TextBlock2 extends LineItem {
    private final BlockFlags flags;
    /**
     * Both stay 0 until their setters run.
     */
    private int width, height;
    private String source, title;

    public TextBlock2(long offset, BlockFlags flags) {
        // Length 0 gives the block no characters, and true passes the same flag a TextParagraph
        // gets for newLine.
        super(offset, 0, true);
        this.flags = flags;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setAlignment(byte value) {
        alignment = Alignment.valueOf(value);
    }

    public void setMarginLeft(byte margin) {
        marginLeft = margin;
    }

    public void setMarginTop(byte margin) {
        marginTop = margin;
    }

    public void setMarginRight(byte margin) {
        marginRight = margin;
    }

    public void setMarginBottom(byte margin) {
        marginBottom = margin;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The block's text (a footnote's). */
    public String getSource() {
        return source;
    }

    /** The block's link (a footnote's "#" + id). */
    public String getTitle() {
        return title;
    }
}
