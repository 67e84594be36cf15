/*
 * Adds only tocIndex to ChapterItem. Title and place go to the superclass, so
 * ChapterIndex.getChapterItem compares the entry like any other ChapterItem.
 */
package com.torbedor.iReader.read.Book;

import com.torbedor.iReader.read.Core.Class.ChapterItem;
import com.torbedor.iReader.read.Core.Class.ElementMeta;

/**
 * A table-of-contents entry read from a book cache; tocIndex is its place in the book's own
 * table of contents.
 */
public class TocEntry extends ChapterItem {
    public int tocIndex;

    public TocEntry(String title, ElementMeta meta, int tocIndex) {
        super(title, meta);
        this.tocIndex = tocIndex;
    }
}
