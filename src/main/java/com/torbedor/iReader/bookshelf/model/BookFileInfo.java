/*
 * Classifies a file only by its lower-cased name, and the file's content is never read. A name
 * with none of the listed extensions answers false to all three checks.
 */
package com.torbedor.iReader.bookshelf.model;

import java.io.File;

/**
 * A book file given from outside (a VIEW intent or a notification), told apart by its extension.
 */
public class BookFileInfo {
    private final String name;

    public BookFileInfo(File file) {
        // Lower-casing once here lets "Book.EPUB" or "a.Pdf" match the suffix checks; the default
        // locale is used.
        this.name = file.getName().toLowerCase();
    }

    public boolean isEpub() {
        return name.endsWith(".epub");
    }

    public boolean isHtml() {
        return name.endsWith(".html") || name.endsWith(".htm");
    }

    public boolean isPdf() {
        return name.endsWith(".pdf");
    }
}
