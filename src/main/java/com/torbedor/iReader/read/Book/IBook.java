package com.torbedor.iReader.read.Book;

import com.torbedor.iReader.read.Core.Class.ChapterItem;
import com.torbedor.iReader.read.Core.Class.ElementMeta;
import com.torbedor.iReader.read.Core.PageCursor;

/**
 * What the reading screen asks of a paged book: jumps, page turns (the results come as handler
 * messages: 302 forward, 303 back, 304 after a table-of-contents jump, 510 last page, 511 first
 * page) and the scroll-mode page feed (1 done, -1 failed, -2 no more).
 */
public interface IBook {
    boolean gotoLocation(ElementMeta location);

    /** Sends the message that was held back until a chapter came in. */
    void reloadCurrent();

    boolean gotoProgress(float percent);

    /** Scroll mode: the page before pos. */
    int gotoChapter(PageCursor pos);

    /** Scroll mode: the page after pos. */
    int movePrevious(PageCursor pos);

    /** The next page. */
    void prev(int dir, int x);

    /** The previous page. */
    void next(int dir, int x);

    void seekForward(ChapterItem item);

    void seekBackward(ChapterItem item);

    /** After the page style changed (true) or a load failed (false). */
    void onLoadFinished(boolean succeed);
}
