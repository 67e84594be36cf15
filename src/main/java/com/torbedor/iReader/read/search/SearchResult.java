/*
 * Holds one search hit: a snippet of the book's text and the ElementMeta place where it occurs,
 * both public fields filled by the constructor.
 */
package com.torbedor.iReader.read.search;

import com.torbedor.iReader.read.Core.Class.ElementMeta;

/** A place in the book where the searched word stands, with the text around it. */
public final class SearchResult {
    public String content;
    public ElementMeta position;

    public SearchResult(String content, ElementMeta position) {
        this.content = content;
        this.position = position;
    }
}
