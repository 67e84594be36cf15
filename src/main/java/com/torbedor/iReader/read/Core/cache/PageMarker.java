/*
 * Carries the chapter index that PageLayout.add keeps until the next line opens.
 */
package com.torbedor.iReader.read.Core.cache;

/**
 * Marks the start of a chapter in the line container.
 */
public class PageMarker {
    public final int chapter;

    public PageMarker(int chapter) {
        this.chapter = chapter;
    }
}
