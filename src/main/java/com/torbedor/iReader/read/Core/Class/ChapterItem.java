/*
 * Holds one table-of-contents entry: a title, the book place where it starts, and its depth, which
 * the constructor leaves at 0.
 */
package com.torbedor.iReader.read.Core.Class;

/**
 * An entry of a book's table of contents: its title and where it starts.
 */
public class ChapterItem {
    public String title;
    public ElementMeta meta;
    /** Depth in the contents tree (0 at the top). */
    public int level;

    public ChapterItem(String title, ElementMeta meta) {
        this.title = title;
        this.meta = meta;
    }
}
