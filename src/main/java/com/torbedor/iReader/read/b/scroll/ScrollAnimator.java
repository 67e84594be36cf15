/*
 * Scrolls text continuously over a pair of stacked pages that are shown through OpenGL layers. A
 * ScrollRunnable thread started in the constructor receives drags, and a FlingRunnable thread
 * created on the first fling calls applyScroll with each frame's delta. scrollOffset moves within
 * the current PagePair: draw() advances to the next pair once the offset passes the visible text
 * height, and applyScroll fetches one when the offset falls to leftPadding. Each new pair's
 * buffers are bound as textures and the offset is passed to the scroll layer. stopAnimation(true)
 * turns the offset back into a text position in core, and release stops both workers and the page
 * cursor.
 */
package com.torbedor.iReader.read.b.scroll;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.BitmapCache;
import com.torbedor.iReader.read.Book.BookSource;
import com.torbedor.iReader.read.Core.AbstractPageRenderer;
import com.torbedor.iReader.read.Core.PageInfo;
import com.torbedor.iReader.read.Core.PageTurner;
import com.torbedor.iReader.read.Core.Class.ChapterItem;
import com.torbedor.iReader.read.Core.Class.CursorInfo;
import com.torbedor.iReader.read.Core.cache.TextLine;
import com.torbedor.iReader.read.Core.Class.TextPainter;
import com.torbedor.iReader.read.pageturn.GLLayer;
import com.torbedor.iReader.read.pageturn.RenderPair;
import com.torbedor.iReader.read.pageturn.ScrollLayer;
import com.torbedor.iReader.read.pageturn.render.AnimListener;
import com.torbedor.iReader.util.DisplayUtil;

public final class ScrollAnimator implements SelectionLayer {


    /**
     * book goes to the cursor's constructor and source is stored on its source field. The scroll
     * thread is started once here, and release() quits it through scrollRunnable.
     */
    public ScrollAnimator(BookSource book, PageTurner core, SurfaceHolder surfaceHolder,
            RenderPair rp, BookSource source) {
        
        this.surfaceHolder = surfaceHolder;
        this.core = core;
        
        this.pageCursor = new PageCursor(book, core, rp);
        this.pageCursor.source = source;
        this.settings = TextPainter.getInstance();
        
        this.scrollRunnable = new ScrollRunnable(this, (byte) 0);
        this.scrollThread = new Thread(this.scrollRunnable);
        this.scrollThread.setName("ScrollThread");
        this.scrollThread.start();
    }

    /**
     * Chapter title of the upper page's first element; returns "" before a pair exists or when the
     * index has no item.
     */
    final String getChapterName() {
        if (this.currentTurn == null) {
            return "";
        }

        com.torbedor.iReader.read.Core.PageCursor pos = this.currentTurn.first.position;
        PageTurner core = this.core;
        ChapterItem item = core.chapterIndex.getChapterItem(pos.cursor.getElement(true));
        return item == null ? "" : item.title;
    }

    // Moves the scroll offset by one fling step; once it crosses the renderer's
    // threshold the next page pair is loaded.
    final void applyScroll(int delta) {
        if (delta != 0) {
            // With leftPadding 0, offset 10, delta -15 and text height 900, the sum -5 triggers a
            // pair change and the new offset is -15 + 900 = 885.
            if (this.scrollOffset + delta <= this.core.view.leftPadding) {
                try {
                    PagePair pp = this.pageCursor.next();
                    // No further pair: scrolling stops without saving a position.
                    if (pp == null) {
                        this.stopAnimation(false);
                        return;
                    }

                    this.settings.setTitle(this.getChapterName());

                    this.scrollOffset = delta + this.core.view.getTextHeight();
                    this.currentTurn = pp;

                    this.pageRenderer.setTextures(this.currentTurn.first.target.getBuffer(),
                            this.currentTurn.second.target.getBuffer());

                } catch (PageException e) {
                    // The cursor is rebuilt from core's saved position with the value 2, which is
                    // also what onDrag passes for non-positive drags.
                    this.pageCursor.reset(this.core.getPrevPosition(), 2);
                    this.stopAnimation(false);
                    return;
                } catch (PageLoadException e) {
                    // Code 2 posts message 362 with the chapter number, and other codes post 511.
                    // With no return here, endRefresh still redraws the unchanged pair.
                    if (e.getCode() == 2) {
                        this.stopAnimation(false);
                        AppContext.sendMessage(362, Integer.valueOf(e.getChapter()));
                    } else {
                        this.stopAnimation(false);
                        AppContext.sendEmptyMessage(511);
                    }
                }
            } else {
                // Before startScroll or a pair change sets a pair, plain moves are ignored.
                if (this.currentTurn == null) {
                    return;
                }

                this.scrollOffset += delta;
            }

            this.endRefresh();
        }
    }

    /**
     * Shares the animator's monitor with stopAnimation, so a redraw and a position save do not
     * interleave. Exceptions from draw are dropped, and refreshPending is cleared only when a pair
     * is shown.
     */
    final synchronized void endRefresh() {
        if (this.currentTurn != null) {
            
            try {
                draw(null);
            } catch (Exception e) {
            }

            this.refreshPending = false;
        }
    }

    @Override
    public final void setSpeed(int speed) {

    }

    @Override
    public final void onDrag(int y, int offset) {
        // A cursor that cannot scroll, or a positive drag with no pair yet, resets the cursor from
        // core's position (1 for positive drags, 2 otherwise) and the drag is dropped; y is not
        // used.
        if (!this.pageCursor.canScroll()
                || (this.currentTurn == null && offset > 0)) {
            this.pageCursor.reset(this.core.getPrevPosition(), offset > 0 ? 1 : 2);
            return;
        }

        this.scrollRunnable.scrollBy(offset);
    }

    @Override
    public final void onFling(Context context, float velocityY) {
        // Any drag in progress is cancelled first. A cursor that cannot scroll is reloaded and the
        // fling is dropped.
        this.scrollRunnable.cancel();

        if (!this.pageCursor.canScroll()) {
            this.pageCursor.reload(this.core.getPrevPosition());
            return;
        }

        if (this.flingRunnable == null) {
            this.flingRunnable = new FlingRunnable(this, context);
        }

        if (this.flingThread == null) {
            this.flingThread = new Thread(this.flingRunnable);
            this.flingThread.setName("FlingThread");
            this.flingThread.start();
        }

        // The sign is flipped and the value truncated, so velocityY 1500.7 becomes -1500.
        // FlingRunnable starts negative speeds from Integer.MAX_VALUE and others from 0.
        this.flingRunnable.fling((int) -velocityY);
    }

    @Override
    public final void draw(Canvas canvas) {

        if (this.currentTurn != null) {

            com.torbedor.iReader.read.Core.PageCursor pp;
            pp = this.currentTurn.first.position;
            com.torbedor.iReader.read.Core.PageCursor pc = this.currentTurn.second.position;
            AbstractPageRenderer view = this.core.view;
            int height = view.getPageHeight2();
            int left = (int) pp.area.left;
            int y = view.getTextTop();
            int right = (int) pp.area.right;
            int bottom = (int) pp.area.bottom;
            int topMargin = (int) pp.area.top;
            // The upper page's area gives the top margin and the lower page's gives the bottom
            // one. With height 1280, top 40 and lower bottom 1200, the offset limit is 1280 - 40 -
            // 80 = 1160.
            int bottomMargin = height - (int) pc.area.bottom;

            // Past the limit the cursor advances. A new pair restarts the offset at 0 and draw
            // runs again for it, passing on the canvas, which is otherwise unused.
            if (this.scrollOffset > height - topMargin - bottomMargin) {
                try {
                    PagePair nextPair = this.pageCursor.advance();
                    if (nextPair != null) {
                        this.scrollOffset = 0;
                        this.currentTurn = nextPair;

                        if (this.pageRenderer != null) {
                            this.pageRenderer.setTextures(nextPair.first.target.getBuffer(),
                                    nextPair.second.target.getBuffer());
                        }
                        this.settings.setTitle(this.getChapterName());
                        draw(canvas);
                        return;
                    }

                    this.scrollOffset = height - topMargin - bottomMargin;
                } catch (PageException e) {
                    this.pageCursor.reset(this.core.getPrevPosition(), 1);
                } catch (PageLoadException e) {
                    if (e.getCode() == 2) {
                        this.stopAnimation(false);
                        AppContext.sendMessage(362, Integer.valueOf(e.getChapter()));
                    } else {
                        AppContext.sendEmptyMessage(510);
                    }
                }

                // Reached after a null pair or any caught exception; the offset is pinned at the
                // limit.
                this.scrollOffset = height - topMargin - bottomMargin;
            }

            // The rectangle mixes the upper page's area with the renderer's text top. The offset
            // goes to the scroll layer, and a GL frame is requested only while a view is attached.
            this.pageRenderer.setPage(new RectF(left, y, right, bottom), 0, null, null);
            this.scrollRenderer.setScrollOffset(this.scrollOffset);
            if (this.glView != null) {
                this.glView.requestRender();
            }
        }
    }

    /** The text of the upper page on show. */
    @Override
    public final CursorInfo getRange() {
        // Before a pair exists, core's previous-position cursor is returned.
        return this.currentTurn == null ? this.core.getPrevPosition().cursor : this.currentTurn.first.position.cursor;
    }

    @Override
    public final void attachView(SurfaceView view,
            AnimListener listener) {

        this.glView = (GLSurfaceView) view;

        this.pageRenderer = listener.getLayer();
        // The layer from the listener must also be a ScrollLayer, or this cast throws.
        this.scrollRenderer = (ScrollLayer) this.pageRenderer;

        AbstractPageRenderer pageView = this.core.view;
        int left = pageView.getTextLeft();
        int top = pageView.getTextTop();
        int right = pageView.getTextRight();
        int bottom = pageView.getTextBottom();
        GLLayer layer = this.pageRenderer;
        // Unlike BasePageAnimator, the layer gets the text bounds rather than the content
        // rectangle.
        RectF rc = new RectF(left, top, right, bottom);

        pageView = this.core.view;
        PageInfo info = this.core.getLayoutInfo();
        // The background bitmap is rebuilt on every attach; lastHash only records the settings
        // hash.
        Bitmap bkBm = null;
        if (info.isUseBgImg()) {
            int hashCode = new StringBuilder(String.valueOf(info.getBgImgPath())).append(info.isUseBgImg())
                    .toString().hashCode();
            int bitmapHash = this.lastHash;
            this.lastHash = hashCode;

            int width = pageView.getPageWidth2();
            int height = pageView.getPageHeight2();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            
            bkBm = Bitmap.createBitmap(DisplayUtil.toTextureSize(width), DisplayUtil.toTextureSize(height),
                    Bitmap.Config.RGB_565);
            Bitmap bm = BitmapCache.getInstance().getBitmap(info.getBgImgPath(), options);

            Canvas canvas = new Canvas(bkBm);
            if (bm != null) {
                BitmapDrawable drawable = new BitmapDrawable(bm);
                // Images narrower than 400 px are tiled instead of stretched.
                if (bm.getWidth() < 400) { // 小图片的时候，
                    drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                }
                drawable.setBounds(new Rect(0, 0, DisplayUtil.toTextureSize(width), DisplayUtil
                        .toTextureSize(height)));
                drawable.draw(canvas);
            } else {
                canvas.drawColor(info.getBgColor());
            }
            
            // For a real-book layout, the page decoration is drawn over the background.
            if (info.isRealBook()) {
                this.core.view.drawPage(canvas);
            }
        } else {
            int hashCode = new StringBuilder(String.valueOf(info.getBgColor())).append(info.isUseBgImg()).toString()
                    .hashCode();
            int bitmapHash = this.lastHash;
            this.lastHash = hashCode;
            bkBm = Bitmap.createBitmap(DisplayUtil.toTextureSize(pageView.getPageWidth2()), DisplayUtil
                    .toTextureSize(pageView.getPageHeight2()), Bitmap.Config.RGB_565);
            bkBm.eraseColor(info.getBgColor());

            if (info.isRealBook()) {
                Canvas canvas = new Canvas(bkBm);
                this.core.view.drawPage(canvas);
            }
        } 
        // Here bkBm is never null, so each attach supplies a new background.
        layer.setPage(rc, -1, bkBm, null);
        
    }
    
    @Override
    public final void setListener(PageListener listener) {

    }

    @Override
    public final void setPaused(boolean paused) {

    }

    /**
     * Any drag or fling is halted. With flag true, state becomes 4 and the cursor is flushed; when
     * a pair is shown and no refresh is pending, the visible top line is written back into core's
     * positions.
     */
    @Override
    public final synchronized void stopAnimation(boolean flag) {

        if (this.scrollRunnable != null) {
            this.scrollRunnable.cancel();
        }

        if (this.flingRunnable != null) {
            this.flingRunnable.abort();
        }

        if (flag) {
            this.state = 4;

            if (this.pageCursor != null) {
                this.pageCursor.flush();
            }

            if (this.pageCursor != null && this.currentTurn != null && !this.refreshPending) {
                com.torbedor.iReader.read.Core.PageCursor current = this.core.getPrevPosition();
                com.torbedor.iReader.read.Core.PageCursor next = this.core.getNextPosition();
                com.torbedor.iReader.read.Core.PageCursor top = this.currentTurn.first.position;
                float offset = this.scrollOffset;
                int line = top.startLine;
                int index = 0;
                // lineBottoms is indexed from 0 while line counts from startLine in the renderer's
                // lines, laid out for the top page by flush(). The first line whose bottom is below the
                // offset becomes the new start; for example, bottoms {40, 80, 120} with offset 50
                // pick index 1. If the offset is past every line, the second page's position is
                // used.
                for (;;) {
                    if (line > top.endLine) {
                        current.assignFrom(this.currentTurn.second.position);
                        break;
                    }

                    if (top.lineBottoms[index] > offset) {
                        current.cursor.setElement(true, this.core.view.lineContainer.lines.get(line).start);
                        break;
                    }

                    line++;
                    index++;
                }
                // next becomes a copy of current, so both of core's positions hold the same place
                // before current is committed.
                next.assignFrom(current);
                current.commit(this.core);
            }

        }

    }

    @Override
    public final void detachView() {
        this.glView = null;
    }

    @Override
    public final boolean isAnimating() {
        // True from markRefreshPending until the next endRefresh draws a pair.
        return this.refreshPending;
    }

    @Override
    public final float getProgress() {
        com.torbedor.iReader.read.Core.PageCursor pp = this.core.getPrevPosition();
        if (this.currentTurn != null) {
            pp = this.currentTurn.first.position;
        }

        // start and end come from the upper page, or from core's position before a pair exists;
        // end holds the span between the two indices, not an end index.
        float start = pp.getPageIndex(this.core, false);
        float end = pp.getPageIndex(this.core, true) - start;

        // This is float division because area.bottom is a float. For example, start 0.2, end
        // 0.3, offset 300 and bottom 1200 give 0.2 + 0.25 * 0.1 = 0.225.
        float rate = this.scrollOffset / pp.area.bottom;

        return start + rate * end;
    }

    @Override
    public final void startScroll() {
        try {
            // Shows the cursor's current pair from the top (offset 0) and sets state 1. On
            // PageException the cursor is reloaded and the earlier pair and offset are kept.
            this.currentTurn = this.pageCursor.current();

            this.pageRenderer.setTextures(this.currentTurn.first.target.getBuffer(),
                    this.currentTurn.second.target.getBuffer());

            this.state = 1;
            this.scrollOffset = 0;
        } catch (PageException e) {
            this.pageCursor.reload(this.core.getPrevPosition());
        }
    }

    @Override
    public final void redrawCurrent() {
        // Only the upper page's target is redrawn, with beginDraw(false), through drawContent.
        // Both textures are then rebound and the frame is drawn.
        if (this.currentTurn != null) {

            Canvas canvas = this.currentTurn.first.target.beginDraw(false);
            
            this.core.view.drawContent(this.settings,
            		canvas
            );
            
            if (this.pageRenderer != null) {
                this.pageRenderer.setTextures(this.currentTurn.first.target.getBuffer(),
                        this.currentTurn.second.target.getBuffer());
            }
            draw(null);
        }
    }

    @Override
    public final void release() {
        // State 0. The drag worker is quit, the fling worker stopped and the cursor released, and
        // the renderer and view are dropped so that draw requests no GL frame.
        this.state = 0;

        if (this.scrollRunnable != null) {
            this.scrollRunnable.quit();
        }

        if (this.flingRunnable != null) {
            this.flingRunnable.stop();
        }

        if (this.pageCursor != null) {
            this.pageCursor.release();
        }

        this.pageRenderer = null;
        this.glView = null;
    }

    @Override
    public final void markRefreshPending() {
        // While set, stopAnimation(true) does not write the scroll position back to core.
        this.refreshPending = true;
    }

    @Override
    public final void onResume() {
        this.pageCursor.resume();
    }

    protected boolean refreshPending;
    FlingRunnable flingRunnable;
    ScrollRunnable scrollRunnable;
    protected Thread scrollThread;
    protected Thread flingThread;
    /**
     * Offset in the current pair; draw keeps it at or below the visible text height.
     */
    protected int scrollOffset;
    PageCursor pageCursor;
    protected int lastFlingOffset = 0;
    protected GLSurfaceView glView;
    /**
     * Null until startScroll or a pair change installs a pair; most drawing paths check for null.
     */
    PagePair currentTurn;
    protected ScrollLayer scrollRenderer;
    protected GLLayer pageRenderer;
    protected SurfaceHolder surfaceHolder;
    protected int lastHash;
    /**
     * Assigned by FlingRunnable's constructor, not by this class.
     */
    protected FlingScroller scroller;
    protected byte state;
    protected PageTurner core;
    TextPainter settings;

}
