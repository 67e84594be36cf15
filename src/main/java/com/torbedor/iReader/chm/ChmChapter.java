package com.torbedor.iReader.chm;

import com.torbedor.iReader.read.Core.Class.ChapterItem;

/**
 * An entry of a CHM book's contents: its title, the page it opens (a path in the book, without a
 * leading "/"; null for a heading without a page) and its depth in the contents tree (0 at the top).
 */
public class ChmChapter extends ChapterItem {
    private final String url;

    public ChmChapter(String title, String url, int level) {
        super(title, null);
        this.url = url;
        this.level = level;
    }

    public String getUrl() {
        return url;
    }
}
