/*
 * A text item that keeps its StyleFlags; markup is always set, and the third LineItem argument is
 * always false.
 */
package com.torbedor.iReader.read.Core.cache;

/**
 * A run of text that goes on in the current line.
 */
public class PlainText extends LineItem {
    protected final StyleFlags flags;

    public PlainText(StyleFlags flags, long offset, int length) {
        super(offset, length, false);
        this.flags = flags;
        this.markup = true;
    }
}
