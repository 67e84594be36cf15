/*
 * Adds nothing to ChapterIndex; subclasses supply load, which reads the cache or writes it first.
 */
package com.torbedor.iReader.read.Core;

import com.torbedor.iReader.read.Core.file.BookFile;

/**
 * A chapter index read from a cache that the book's own parser writes.
 */
public abstract class ChapterSource extends ChapterIndex {
    protected ChapterSource(BookFile source) {
        super(source);
    }
}
