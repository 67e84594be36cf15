/*
 * Base class for horizontal pagers. The Scroller holds the animated x position. During drawing the
 * framework calls computeScroll, which copies that position into scrollTo and asks for another
 * frame until the animation ends. onLayout records pageWidth before subclasses place their
 * children through layoutChildren.
 */
package com.torbedor.iReader.ui.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A horizontal scrolling view group of pages: it lays out its children through layoutChildren,
 * drives its scroll position with a Scroller, and snaps to a page when a touch ends.
 */
public abstract class AbsHScroller extends ViewGroup {
    /**
     * halfWidth and lastMotionX are left to subclasses; nothing here sets them.
     */
    protected int halfWidth;
    protected int pageWidth;
    protected float lastMotionX;
    protected Scroller scroller;

    public AbsHScroller(Context context) {
        this(context, null);
    }

    public AbsHScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsHScroller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.scroller = new Scroller(context);
    }

    protected abstract void snapToPage(int velocityX);

    public abstract void layoutChildren(boolean changed);

    protected boolean canScrollBy(int scrollX, int x) {
        // The default allows every scroll; subclasses can override this to refuse one.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // r - l is the view's own width, so one page spans the whole view.
        this.pageWidth = r - l;
        layoutChildren(changed);
    }

    protected void startScroll(int startX, int dx, int duration) {
        this.scroller.startScroll(startX, 0, dx, 0, duration);
        // invalidate starts the drawing pass that calls computeScroll.
        invalidate();
    }

    protected void stopScroll() {
        // Marks the Scroller finished, so computeScrollOffset returns false and the view stays at
        // its last scroll position.
        this.scroller.abortAnimation();
    }

    /** The touch is over; the scroll started by snapToPage carries on. */
    protected void finishTouch() {
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (this.scroller.computeScrollOffset()) {
            // The y value stays 0 because startScroll is always given a y of 0.
            scrollTo(this.scroller.getCurrX(), this.scroller.getCurrY());
            postInvalidate();
        }
    }
}
