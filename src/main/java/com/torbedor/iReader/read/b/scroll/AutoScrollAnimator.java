/*
 * Drives auto scroll. startScroll draws the reader's page as nextLayout, loads the following page
 * and starts the frame thread. Each 308 message then reaches prepareFrame, which moves
 * scrollOffset, brings in a new page once a whole page has passed, and draws both buffers onto the
 * surface. When the scroll stops, prepareFrame hands the page that fills most of the screen back
 * to the PageTurner's positions.
 */
package com.torbedor.iReader.read.b.scroll;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.view.SurfaceHolder;

import com.torbedor.iReader.read.Book.BookSource;
import com.torbedor.iReader.read.Core.AbstractPageRenderer;
import com.torbedor.iReader.read.Core.PageCursor;
import com.torbedor.iReader.read.Core.PageTurner;
import com.torbedor.iReader.read.Core.Class.CursorInfo;
import com.torbedor.iReader.read.pageturn.DrawTarget;

/**
 * Auto scroll drawn with a Canvas on the page view's surface. The page on the screen
 * (currentLayout) gives way to the one after it (nextLayout) by scrollOffset pixels a frame:
 * mode 0 moves both up, mode 1 uncovers the next page from the top down to a line. When the next
 * page is wholly shown it becomes the current one and the page after it is loaded.
 */
public final class AutoScrollAnimator extends BasePageAnimator {
    private final int mode;
    private int scrollOffset;

    public AutoScrollAnimator(BookSource book, PageTurner core, SurfaceHolder surfaceHolder, int mode) {
        super(book, core, surfaceHolder);
        this.mode = mode;
        // Both targets are sized from the renderer's page bitmap, so each holds a full page.
        Bitmap page = AbstractPageRenderer.getBitmapA();
        this.currentLayout = new PageLayout(new DrawTarget(page.getWidth(), page.getHeight()));
        this.nextLayout = new PageLayout(new DrawTarget(page.getWidth(), page.getHeight()));
    }

    /** Starts from the page the reader is on: it and the page after it are drawn. */
    @Override
    public void startScroll() {
        // The reader's page is drawn into nextLayout; loadNextPage runs next, with scrollOffset at
        // 0.
        this.nextLayout.position.assignFrom(this.core.getPrevPosition());
        renderNextLayout();
        this.scrollOffset = 0;
        // If loadNextPage fails, the scroll is not started and no thread is launched.
        if (!loadNextPage()) {
            return;
        }
        // The first frame step is given zero elapsed time.
        updateFrameStep(0);
        super.startScroll();
        startAutoScrollThread();
    }

    /**
     * While running, a frame pageCount pixels on; once stopped, the page that holds most of the
     * screen becomes the reader's page.
     */
    @Override
    void prepareFrame() {
        if (isRunning()) {
            // Overflow past a page carries over: with pageHeight 800, offset 790 plus a step of 20
            // makes 810, which becomes 10 after the new page loads.
            this.scrollOffset += this.pageCount;
            if (this.scrollOffset >= this.pageHeight) {
                if (!loadNextPage()) {
                    // Without a new page, the offset stays past the page and this frame is not
                    // drawn.
                    return;
                }
                this.scrollOffset -= this.pageHeight;
            }
            // lockCanvas can return null when the surface isn't ready, and the frame is then
            // skipped; unlocking in finally keeps the surface from staying locked if draw throws.
            Canvas canvas = this.surfaceHolder.lockCanvas(null);
            if (canvas != null) {
                try {
                    draw(canvas);
                } finally {
                    this.surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        } else {
            // More than half a page scrolled means the next page fills most of the screen: with
            // pageHeight 800, offset 401 picks nextLayout and 400 keeps currentLayout.
            PageCursor shown = this.scrollOffset * 2 > this.pageHeight ? this.nextLayout.position : this.currentLayout.position;
            // laid out again from its start: later loads may have laid other text into the lines
            this.core.getPrevPosition().assignFrom(shown);
            this.core.getPrevPosition().commit(this.core);
            // The next position is set equal to the committed prev one, so both start from the
            // same page.
            this.core.getNextPosition().assignFrom(this.core.getPrevPosition());
        }
    }

    @Override
    public void draw(Canvas canvas) {
        AbstractPageRenderer view = this.core.view;
        if (this.mode == 1) {
            view.drawPage(this.currentLayout.target.getBuffer(), canvas);
            this.clipPath.reset();
            // The clip covers the top scrollOffset rows, so the next page shows above that line
            // and the current page below it.
            this.clipPath.addRect(0, 0, canvas.getWidth(), this.scrollOffset, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(this.clipPath);
            view.drawPage(this.nextLayout.target.getBuffer(), canvas);
            canvas.restore();
        } else {
            canvas.save();
            // Shifting up by scrollOffset and then down a full page puts the next page directly
            // below the current one.
            canvas.translate(0, -this.scrollOffset);
            view.drawPage(this.currentLayout.target.getBuffer(), canvas);
            canvas.translate(0, this.pageHeight);
            view.drawPage(this.nextLayout.target.getBuffer(), canvas);
            canvas.restore();
        }
    }

    /** The text of the page going off the screen. */
    @Override
    public CursorInfo getRange() {
        return this.currentLayout.position.cursor;
    }
}
