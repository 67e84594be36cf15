package com.torbedor.iReader.read.Core.cache;

/**
 * Stands in for the maker's EBK2 converter, which turns the closed EBK2 format into the book
 * cache. EBK2 cannot be read here: buildCache writes no cache, so opening the book fails with the
 * app's own "cannot open" message (402).
 */
public final class Ebk2Converter {
    public Ebk2Converter(String bookPath, String cachePath) {
    }

    public void buildCache() {
    }
}
