/*
 * Adds nothing to ChapterSource; load and the rest come from ChapterIndex and its subclasses.
 */
package com.torbedor.iReader.read.Core;

import com.torbedor.iReader.read.Core.file.BookFile;

/**
 * A chapter index whose cache is written by a converter of the book's format.
 */
public abstract class BookParser extends ChapterSource {
    protected BookParser(BookFile source) {
        super(source);
    }
}
