/*
 * Drives an automatic page-turn animation over two page layouts that swap roles, while subclasses
 * supply prepareFrame() to build each frame. State moves between READY, USER, LOADING and PENDING.
 * startScroll and onDrag set USER, stopAnimation turns any non-READY state into PENDING, and
 * release returns to READY, wakes threads waiting on lock and reports the end to the listener.
 * loadNextPage and loadPrevPage render a neighbouring position into the spare layout's draw target
 * and then swap currentLayout with nextLayout, so the two targets are reused. attachView rebuilds
 * the background bitmap only when its settings hash changes.
 */
package com.torbedor.iReader.read.b.scroll;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.torbedor.iReader.app.BitmapCache;
import com.torbedor.iReader.read.Book.BookSource;
import com.torbedor.iReader.read.Core.AbstractPageRenderer;
import com.torbedor.iReader.read.Core.PageInfo;
import com.torbedor.iReader.read.Core.PageCursor;
import com.torbedor.iReader.read.Core.PageTurner;
import com.torbedor.iReader.read.Core.Class.ChapterItem;
import com.torbedor.iReader.read.Core.Class.TextPainter;
import com.torbedor.iReader.read.pageturn.DrawTarget;
import com.torbedor.iReader.read.pageturn.PageView;
import com.torbedor.iReader.read.pageturn.render.AnimListener;
import com.torbedor.iReader.util.DisplayUtil;

public abstract class BasePageAnimator implements SelectionLayer {

    /**
     * State codes held in state; isRunning treats USER, and any value other than these three, as
     * running.
     */
    protected static final byte READY = 0;
    protected static final byte USER = 1;
    protected static final byte LOADING = 3;
    protected static final byte PENDING = 4;

    /**
     * Starts at speed 20, offset 20 and pageCount 1. pageHeight is read once here and later calls
     * of updateFrameStep keep using it.
     */
    public BasePageAnimator(BookSource book, PageTurner core,
            SurfaceHolder surfaceHolder) {

        this.surfaceHolder = surfaceHolder;
        this.book = book;
        this.core = core;
        
        this.clipPath = new Path();
        this.handler = new AnimHandler(this);

        this.settings = TextPainter.getInstance();
        
        this.speed = 20;
        this.offset = 20;
        this.pageCount = 1;
        this.pageHeight = core.view.getPageHeight2();
    }

    // Picks the smallest step whose frame delay is at least 15 ms, at most 100 ms
    // (unless the step is 1) and longer than the elapsed time.
    void updateFrameStep(long elapsed) {
        boolean found = true;
        int step = 1;
        int delay = 0;
        while (true) {
            if (step >= 150) {
                found = false;
                break;
            }
            // Time in ms to move step units at the current speed; with speed 20 and pageHeight
            // 800, step 1 gives 20*1000*1/800 = 25.
            delay = this.speed * 1000 * step / this.pageHeight;
            // With elapsed 30 and the numbers above, step 1 (25 ms) is not longer than 30, but
            // step 2 (50 ms) is; that gives offset 50-30 = 20 and pageCount 2.
            if (delay >= 15 && (step != 1 && delay <= 100 || step == 1) && delay > elapsed) {
                break;
            }
            step++;
        }
        // If no step below 150 fits, the earlier offset and pageCount are kept.
        if (found) {
            this.offset = delay - (int) elapsed;
            this.pageCount = step;
        }
        // Pausing forces pageCount to 0 even when offset was just updated.
        if (this.paused) {
            this.pageCount = 0;
        }
    }

    @Override
    public final void setSpeed(final int speed) {
        this.speed = speed;
        this.flag = false;
    }

    @Override
    public void onDrag(final int offset, final int type) {
        this.state = USER;
    }

    
    @Override
    public final void onFling(Context context, float velocityYL) {
        // The velocity and context are ignored; a fling only restarts via startScroll.
        startScroll();
    }

    @Override
    public final void attachView(SurfaceView view,
            AnimListener listener) {

        // The view must be a GLSurfaceView, or the cast throws ClassCastException.
        this.glView = (GLSurfaceView) view;

        listener.bindPageView(pageView);

        AbstractPageRenderer view2 = this.core.view;
        PageView pageView2 = this.pageView;
        RectF rc = view2.getContentRect();

        view2 = this.core.view;
        PageInfo info = this.core.getLayoutInfo();

        Bitmap bkBm = null;
        // The hash covers the image path plus the flag, so switching between image and colour also
        // forces a rebuild; while it matches bitmapHash, bkBm stays null.
        if (info.isUseBgImg()) {
            int hashCode = new StringBuilder(String.valueOf(info.getBgImgPath())).append(info.isUseBgImg())
                    .toString().hashCode();
            if (hashCode != this.bitmapHash) {
                this.bitmapHash = hashCode;
                
                int width = view2.getPageWidth2();
                int height = view2.getPageHeight2();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inPurgeable = true;
                
                // The bitmap is sized by DisplayUtil.toTextureSize of the page size, and the
                // drawable is stretched or tiled over that same area.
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
                
                // For a real-book layout, the page decoration is drawn on top of the background.
                if (info.isRealBook()) {
                    this.core.view.drawPage(canvas);
                }
            }
        } else {
            // In colour mode the hash comes from the colour value plus the flag, so only a colour
            // change rebuilds the bitmap.
            int hashCode = new StringBuilder(String.valueOf(info.getBgColor())).append(info.isUseBgImg()).toString()
                    .hashCode();
            if (hashCode != this.bitmapHash) {
                this.bitmapHash = hashCode;
                bkBm = Bitmap.createBitmap(DisplayUtil.toTextureSize(view2.getPageWidth2()), DisplayUtil.toTextureSize(view2
                        .getPageHeight2()), Bitmap.Config.RGB_565);
                bkBm.eraseColor(info.getBgColor());

                if (info.isRealBook()) {
                    // 绘制页面到纹理
                    Canvas canvas = new Canvas(bkBm);
                    this.core.view.drawPage(canvas);
                }
            }
        }
        // Called on every attach; bkBm is null when the background was not rebuilt.
        pageView2.setPage(rc, -1, bkBm, null);
    }

    @Override
    public final void setListener(PageListener listener) {
        this.listener = listener;
    }

    @Override
    public final void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * The layout just rendered into takes the other role, along with its position and its target.
     */
    private void swapLayouts() {
        PageLayout temp = this.nextLayout;
        this.nextLayout = this.currentLayout;
        this.currentLayout = temp;
    }

    @Override
    public final void stopAnimation(boolean stop) {
        // A READY animator stays READY. With stop true, prepareFrame runs once more to produce a
        // final frame.
        if (this.state != READY) {
            this.state = PENDING;
        }

        if (stop) {
            prepareFrame();
        }
    }

    public final boolean isIdle() {
        return this.state == READY;
    }

    public final boolean isStopping() {
        return this.state == PENDING;
    }

    @Override
    public final void detachView() {
        this.glView = null;
    }

    /**
     * LOADING and PENDING count as not running here, although neither is idle.
     */
    public final boolean isRunning() {
        return this.state != READY && this.state != LOADING && this.state != PENDING;
    }

    @Override
    public float getProgress() {
        return 0.0F;
    }

    @Override
    public void startScroll() {
        this.state = USER;
        if (this.listener != null) {
            this.listener.onAnimationStart();
        }
    }

    @Override
    public void release() {
        // Only a non-READY animator resets: it becomes READY, draws one last frame and drops
        // queued handler messages with what 308. The notify and the listener call happen in every
        // case.
        if (this.state != READY) {
            this.state = READY;
            prepareFrame();
            this.handler.removeMessages(308);
        }

        synchronized (this.lock) {
            this.lock.notifyAll();
        }

        if (this.listener != null) {
            this.listener.onAnimationEnd();
        }
    }

    @Override
    public final void markRefreshPending() {
    }

    @Override
    public final void onResume() {
        startScroll();
    }

    public final String getChapterName() {
        // Returns "" before any layout exists, and also when the chapter index has no item for the
        // top element.
        if (this.currentLayout == null) {
            return "";
        }

        PageCursor pos = this.currentLayout.position;
        PageTurner core = this.core;
        ChapterItem item = core.chapterIndex.getChapterItem(pos.cursor.getElement(true));
        return item == null ? "" : item.title;
    }

    abstract void prepareFrame();

    /**
     * Draws nextLayout's position into its own target after committing that position to core.
     * needsRender is cleared and the result is always true.
     */
    protected final boolean renderNextLayout() {
        this.needsRender = false;
        
        this.drawLayout = this.nextLayout.position;
        this.drawTarget = this.nextLayout.target;
        
        Canvas canvas = this.drawTarget.beginDraw(true);
        this.drawLayout.commit(this.core);
        this.core.renderPosition(this.drawLayout, canvas, true);
        
        this.drawTarget.endDraw();
        return true;
    }

    
    /**
     * nextLayout's position is copied into bufferLayout and moved by book.movePrevious. On a
     * positive result the page is drawn into currentLayout's target and the swap then makes it
     * nextLayout. -2 reports onBookEnd and -3 reports chapter index + 1 as missing; both stop with
     * a final frame. Any other non-positive result stops with no frame. needsRender is set and
     * false is returned whenever no page loads.
     */
    protected final boolean loadNextPage() {
        this.needsRender = false;
        
        boolean result = true;
        this.drawLayout = this.currentLayout.position;
        this.bufferLayout.assignFrom(this.nextLayout.position);
        int flags = this.book.movePrevious(this.bufferLayout);
        if (flags > 0) {
            this.drawLayout.assignFrom(this.bufferLayout);
            this.drawTarget = this.currentLayout.target;
            
            Canvas canvas = this.drawTarget.beginDraw(true);
            
            this.core.renderPosition(this.drawLayout, canvas, true);
            
            this.drawTarget.endDraw();
            this.swapLayouts();
        } else if (flags == -2) {
            this.stopAnimation(true);
            this.needsRender = true;
            if (this.listener != null) {
                this.listener.onBookEnd();
            }
            result = false;
        } else if (flags == -3) {
            this.stopAnimation(true);
            this.needsRender = true;
            if (this.listener != null) {
                this.listener.onChapterMissing(this.bufferLayout.cursor.getChapterIndex(false) + 1);
            }
            result = false;
        } else {
            this.stopAnimation(false);
            this.needsRender = true;
            result = false;
        }
        return result;
    }

    @Override
    public final boolean isAnimating() {
        return false;
    }

    /**
     * Mirror of loadNextPage using gotoChapter on a copy of currentLayout's position; the new page
     * is drawn into nextLayout's target and becomes currentLayout after the swap. -2 returns false
     * without stopping, and needsRender stays false on every path.
     */
    protected final boolean loadPrevPage() {
        this.needsRender = false;
        
        boolean result = true;
        this.drawLayout = this.nextLayout.position;
        this.bufferLayout.assignFrom(this.currentLayout.position);
        int flags = this.book.gotoChapter(this.bufferLayout);
        if (flags > 0) {
            this.drawLayout.assignFrom(this.bufferLayout);
            this.drawTarget = this.nextLayout.target;

            Canvas canvas = this.drawTarget.beginDraw(true);
            this.core.renderPosition(this.drawLayout, canvas, true);
            this.drawTarget.endDraw();
            this.swapLayouts();
        } else if (flags == -2) {
            result = false;
        } else {
            this.stopAnimation(false);
            result = false;
        }
        return result;
    }

    /**
     * The first call starts a single AutoScrollTask thread; later calls only wake threads waiting
     * on lock instead of starting another.
     */
    protected final void startAutoScrollThread() {
        if (this.animThread == null) {
            this.animThread = new Thread(new AutoScrollTask(this));
            this.animThread.setName("AutoScrollThread");
            this.animThread.start();
        } else {
            synchronized (this.lock) {
                this.lock.notifyAll();
            }
        }
    }

    protected GLSurfaceView glView;
    protected PageListener listener;
    protected byte state;
    /**
     * The two layouts exchanged by swapLayouts; each pairs a page position with a draw target.
     */
    protected PageLayout currentLayout;
    protected PageLayout nextLayout;
    private PageCursor drawLayout;
    private DrawTarget drawTarget;
    protected TextPainter settings;
    int speed;
    protected int pageCount;
    protected PageView pageView;
    protected boolean needsRender;
    protected Path clipPath;
    /**
     * Delay left until the next frame and units per frame, both written by updateFrameStep.
     */
    int offset;
    boolean flag;
    boolean paused;
    /**
     * Hash of the background settings last built by attachView; it starts at 0.
     */
    protected int bitmapHash;
    /**
     * Scratch cursor that the book moves, so a failed move leaves both layouts' positions as they
     * were.
     */
    private PageCursor bufferLayout = new PageCursor();
    protected BookSource book;
    protected PageTurner core;
    protected Thread animThread;
    protected Handler handler;
    protected int pageHeight;
    /**
     * Monitor notified by release and startAutoScrollThread.
     */
    protected Object lock = new Object();
    protected SurfaceHolder surfaceHolder;
}
