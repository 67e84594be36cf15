/*
 * Keeps two PageLayouts, upper (first) and lower (second), each with a target and a position. load
 * fills both from a position. advance and next try the move on scratch first, and only on success
 * draw into the layout that leaves the pair and swap the references, so no buffer is allocated per
 * move. Missing pages and chapters are reported through PageLoadException, and an unloaded pair
 * through PageException.
 */
package com.torbedor.iReader.read.b.scroll;

import android.graphics.Canvas;

import com.torbedor.iReader.read.Book.BookSource;
import com.torbedor.iReader.read.Core.PageTurner;
import com.torbedor.iReader.read.pageturn.RenderPair;

/**
 * The pair of pages a scroll shows, drawn in the two targets of a RenderPair, and its moves a
 * page on (advance) or back (next) through the book's BookSource. A move draws the new page in
 * the target of the page that left the pair.
 */
final class PageCursor {
    BookSource source;
    private final PageTurner core;
    private final PagePair pair;
    /** Where a move is tried, so a failed one leaves the pair as it was. */
    private final com.torbedor.iReader.read.Core.PageCursor scratch = new com.torbedor.iReader.read.Core.PageCursor();
    /**
     * Set by a successful load; while false, current, advance and next throw PageException.
     */
    private boolean loaded;
    /**
     * Once set, current and reset no longer load; nothing here clears it.
     */
    private boolean released;
    /** The upper page is the book's last: the lower one is blank. */
    private boolean atEnd;

    PageCursor(BookSource book, PageTurner core, RenderPair rp) {
        this.source = book;
        this.core = core;
        this.pair = new PagePair(new PageLayout(rp.first), new PageLayout(rp.second));
    }

    final boolean canScroll() {
        return loaded;
    }

    /** The pair on show, loaded at the reader's page the first time. */
    final PagePair current() throws PageException {
        // The first call loads in mode 1 from the PageTurner's prev position.
        if (!loaded && !released) {
            load(core.getPrevPosition(), 1);
        }
        if (!loaded) {
            throw new PageException();
        }
        return pair;
    }

    /** The pair a page on: the lower page moves up. Null when the page could not be had. */
    final PagePair advance() throws PageException, PageLoadException {
        if (!loaded) {
            throw new PageException();
        }
        if (atEnd) {
            // At the end, the same exception as a -2 result is thrown without trying a move.
            throw new PageLoadException(1, 0);
        }
        scratch.assignFrom(pair.second.position);
        // movePrevious moves scratch one page on from the lower page. A positive result means
        // success; -2 and -3 become PageLoadException kinds 1 and 2, and anything else returns
        // null.
        int result = source.movePrevious(scratch);
        if (result > 0) {
            // The upper layout's buffer takes the new page, then the references rotate, so the old
            // lower page becomes the upper one.
            PageLayout page = pair.first;
            page.position.assignFrom(scratch);
            draw(page);
            pair.first = pair.second;
            pair.second = page;
            return pair;
        }
        if (result == -2) {
            throw new PageLoadException(1, 0);
        }
        if (result == -3) {
            // For -3, the exception carries scratch's chapter index (false) plus one; for example,
            // 4 gives 5.
            throw new PageLoadException(2, scratch.cursor.getChapterIndex(false) + 1);
        }
        return null;
    }

    /** The pair a page back: the upper page moves down. Null when the page could not be had. */
    final PagePair next() throws PageException, PageLoadException {
        if (!loaded) {
            throw new PageException();
        }
        scratch.assignFrom(pair.first.position);
        int result = source.gotoChapter(scratch);
        if (result > 0) {
            PageLayout page = pair.second;
            page.position.assignFrom(scratch);
            draw(page);
            pair.second = pair.first;
            pair.first = page;
            // After a move back, a page follows the upper one again, so the end flag clears.
            atEnd = false;
            return pair;
        }
        if (result == -2) {
            throw new PageLoadException(1, 0);
        }
        if (result == -3) {
            // For -3, the exception carries scratch's chapter index (true) minus one; for example,
            // 4 gives 3.
            throw new PageLoadException(2, scratch.cursor.getChapterIndex(true) - 1);
        }
        return null;
    }

    /** Loads the pair at pos: mode 1 with pos the upper page, else the lower one (if a page comes before it). */
    final void reset(com.torbedor.iReader.read.Core.PageCursor pos, int mode) {
        if (!released) {
            load(pos, mode);
        }
    }

    final void reload(com.torbedor.iReader.read.Core.PageCursor pos) {
        reset(pos, 1);
    }

    /** The upper page is laid out again, so the engine's lines are those of the page on show. */
    final void flush() {
        if (loaded) {
            // commit lays out the upper page's position in the PageTurner, leaving its lines
            // current for that page.
            pair.first.position.commit(core);
        }
    }

    /**
     * After a fling, pages kept beyond the pair would be let go. This cursor keeps none (each move
     * draws over the page that left the pair), so there is nothing to free; the engine's lines are
     * laid out for the page on show by flush(), on the thread that commits the position.
     */
    final void recycle() {
    }

    /** Draws both pages again (the style may have changed meanwhile). */
    final void resume() {
        if (loaded) {
            // Copied to scratch because load writes into pair.first.position, which would
            // otherwise be both its source and its target.
            scratch.assignFrom(pair.first.position);
            load(scratch, 1);
        }
    }

    final void release() {
        released = true;
        loaded = false;
    }

    private void load(com.torbedor.iReader.read.Core.PageCursor pos, int mode) {
        PageLayout upper = pair.first;
        PageLayout lower = pair.second;
        // Any mode other than 1 puts pos on the lower page, and gotoChapter steps the upper page
        // back; if that step or the lower page's commit fails, it falls through to mode 1.
        if (mode != 1) {
            upper.position.assignFrom(pos);
            if (source.gotoChapter(upper.position) > 0) {
                draw(upper);
                lower.position.assignFrom(pos);
                if (lower.position.commit(core)) {
                    draw(lower);
                    atEnd = false;
                    loaded = true;
                    return;
                }
            }
        }
        upper.position.assignFrom(pos);
        // A failed commit leaves the cursor unloaded, so current will throw.
        if (!upper.position.commit(core)) {
            loaded = false;
            return;
        }
        draw(upper);
        lower.position.assignFrom(upper.position);
        // A result of zero or below means no page follows; the lower target is then cleared to a
        // blank page that shares the upper page's area.
        atEnd = source.movePrevious(lower.position) <= 0;
        if (atEnd) {
            lower.position.area = upper.position.area;
            lower.target.beginDraw(true);
            lower.target.endDraw();
        } else {
            draw(lower);
        }
        loaded = true;
    }

    /**
     * Each page is drawn between its target's beginDraw and endDraw, with renderPosition painting
     * the position onto the canvas.
     */
    private void draw(PageLayout page) {
        Canvas canvas = page.target.beginDraw(true);
        core.renderPosition(page.position, canvas, true);
        page.target.endDraw();
    }
}
