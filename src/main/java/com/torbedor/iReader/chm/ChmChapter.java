/*
 * A catalog entry known by its page path instead of meta, which is always null here. It starts
 * with no children until the catalog builder marks it.
 */
package com.torbedor.iReader.chm;

import com.torbedor.iReader.catalog.CatalogItem;

/**
 * An entry of a CHM book's contents: its title, the page it opens (a path in the book, without a
 * leading "/"; null for a heading without a page) and its depth in the contents tree (0 at the top).
 */
public class ChmChapter extends CatalogItem {
    private final String url;

    public ChmChapter(String title, String url, int level) {
        super(title, null, level, false);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /** An entry is known by its page (null for a heading without one). */
    @Override
    public String getKey() {
        // Two headings without a page both have a null key.
        return url;
    }
}
