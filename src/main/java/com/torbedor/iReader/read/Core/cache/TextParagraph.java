/*
 * A text item whose line-start flag comes from the caller and whose markup flag can be changed
 * after construction.
 */
package com.torbedor.iReader.read.Core.cache;

/**
 * A paragraph of text (or, in UMD books, a piece of one that goes on from the previous item
 * when newLine is false).
 */
public class TextParagraph extends LineItem {
    public TextParagraph(boolean newLine, long offset, int length) {
        super(offset, length, newLine);
    }

    /** True when the text holds tags and entities (EPUB pages). */
    public void setMarkup(boolean markup) {
        this.markup = markup;
    }
}
