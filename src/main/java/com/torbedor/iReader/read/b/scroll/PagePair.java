/*
 * Mutable holder: neither field is final, so the two pages can be swapped or replaced in place.
 */
package com.torbedor.iReader.read.b.scroll;

/** The two pages on the screen while scrolling: the upper one first. */
final class PagePair {
    PageLayout first;
    PageLayout second;

    PagePair(PageLayout first, PageLayout second) {
        this.first = first;
        this.second = second;
    }
}
