/*
 * Callbacks a scroll animator fires; onChapterMissing passes the number of the chapter involved.
 */
package com.torbedor.iReader.read.b.scroll;

/** Told by a scroll animator when it starts and ends, and when the book or a chapter runs out. */
public interface PageListener {
    void onAnimationStart();

    void onAnimationEnd();

    void onBookEnd();

    void onChapterMissing(int chapter);
}
