/*
 * A ChapterIndex subclass fills it from the cache. ChapterIndex reads elements, length and
 * startPercent for progress and locate, and loaded for needsLoading.
 */
package com.torbedor.iReader.read.Core.Class;

import java.util.List;

/**
 * One chapter of a book cache: its line items, its text length, where its body starts in the
 * cache file, and the share of the book before it.
 */
public class ChapterInfo {
    public List elements;
    public int length;
    public int offset;
    public boolean loaded;
    public byte flag;
    public float startPercent;

    public ChapterInfo(List elements) {
        this.elements = elements;
    }
}
