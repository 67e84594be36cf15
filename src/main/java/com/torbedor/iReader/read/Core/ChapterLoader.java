package com.torbedor.iReader.read.Core;

/**
 * Reads the text of a book's line items. An item's offset and length come from the book cache;
 * what the offset points at (a byte in the file, a place in a zip entry or inflated block) is the
 * loader's own business.
 */
public interface ChapterLoader {
    /** Called before the items of a chapter are laid out; path comes from ChapterIndex.getChapterPath. */
    void loadChapter(String path);

    /** The encoding of the text. */
    String getSourceName();

    /** length characters from offset; with markup, tags are skipped and entities decoded. */
    String getText(long offset, int length, boolean markup);
}
