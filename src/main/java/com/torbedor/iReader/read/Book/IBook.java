/*
 * Every method has a default, so an implementation overrides only what it supports. The defaults
 * describe a book that cannot move: jumps return false, scroll steps return -1, and status and
 * chapter state return 0.
 */
package com.torbedor.iReader.read.Book;

import com.torbedor.iReader.read.Core.Class.ChapterItem;
import com.torbedor.iReader.read.Core.Class.ElementMeta;
import com.torbedor.iReader.read.Core.PageCursor;

import java.io.OutputStream;

/**
 * What the reading screen asks of a paged book: jumps, page turns (the results come as handler
 * messages: 302 forward, 303 back, 304 after a table-of-contents jump, 510 last page, 511 first
 * page) and the scroll-mode page feed (1 done, -1 failed, -2 no more).
 * A book read in the web view (ParserBook) has no pages: it moves nowhere and answers the page
 * questions with fixed values; it serves its files to the local server instead.
 */
public interface IBook extends BookSource {
    default boolean gotoLocation(ElementMeta location) {
        // false tells the caller that no jump took place.
        return false;
    }

    /** Sends the message that was held back until a chapter came in. */
    default void reloadCurrent() {
    }

    default boolean gotoProgress(float percent) {
        // A progress jump also reports false, and the place stays unchanged.
        return false;
    }

    /** Scroll mode: the page before pos. */
    default int gotoChapter(PageCursor pos) {
        // -1 is the failure code, so a scroll animator asking a book without pages gets no page.
        return -1;
    }

    /** Scroll mode: the page after pos. */
    default int movePrevious(PageCursor pos) {
        return -1;
    }

    /** The next page. */
    default void prev(int dir, int x) {
    }

    /** The previous page. */
    default void next(int dir, int x) {
    }

    default void seekForward(ChapterItem item) {
    }

    default void seekBackward(ChapterItem item) {
    }

    /** After the page style changed (true) or a load failed (false). */
    default void onLoadFinished(boolean succeed) {
    }

    default int getStatus(PageCursor cursor) {
        // 0 is returned for every cursor.
        return 0;
    }

    default void onSizeChanged(int layoutWidth, int layoutHeight) {
    }

    default boolean canScroll(float f) {
        // With false the view is never allowed to scroll.
        return false;
    }

    default int getChapterState(PageCursor cursor) {
        return 0;
    }

    default void onPageChanged(int a, int b) {
    }

    default boolean isChapterLoaded(ElementMeta meta) {
        // Every chapter looks not yet loaded.
        return false;
    }

    default void release2() {
    }

    default void onVisibilityChanged(boolean isVisible) {
    }

    default void onChapterStart(ChapterItem chapter) {
    }

    default void onChapterEnd(ChapterItem chapter) {
    }

    /** Writes the HTTP reply for the book's file at path (the local server's request). */
    default boolean writeResource(OutputStream os, String path) {
        // false means nothing was written to os.
        return false;
    }
}
