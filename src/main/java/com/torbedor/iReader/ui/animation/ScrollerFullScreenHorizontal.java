/*
 * Horizontal pager that lays its visible children side by side and snaps the scroll position to
 * whole pages after a drag or fling. onMeasure measures every child with the pager's own specs and
 * scrolls to the current page; layoutChildren then places the children left to right and counts
 * the pages. onTouchEvent drags the content with scrollBy while the finger moves and tracks
 * velocity; on release it calls snapToPage, which picks a target page and hands it to
 * scrollToPage. scrollToPage clamps the page, starts the animated scroll through the AbsHScroller
 * base and reports the change to the PageChangeListener.
 */
package com.torbedor.iReader.ui.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

public class ScrollerFullScreenHorizontal extends AbsHScroller {
	private VelocityTracker velocityTracker;
	private int pageCount;
	private int currentPage;
	private PageChangeListener pageListener;

	public ScrollerFullScreenHorizontal(Context context) {
		super(context);
	}

	public ScrollerFullScreenHorizontal(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollerFullScreenHorizontal(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * A fling faster than halfWidth pixels per second moves one page; a positive velocity (finger
	 * moving right) goes back a page. Otherwise the nearest page is chosen by rounding: with
	 * pageWidth 1080, halfWidth 540 and scrollX 1700, (1700 + 540) / 1080 = 2.
	 */
	@Override
	protected final void snapToPage(int velocityX) {
		if (velocityX > this.halfWidth && this.currentPage > 0) {
			scrollToPage(this.currentPage - 1);
		} else if (velocityX < (-this.halfWidth) && this.currentPage < this.pageCount - 1) {
			scrollToPage(this.currentPage + 1);
		} else {
			scrollToPage((getScrollX() + this.halfWidth) / this.pageWidth);
		}
	}

	public final void setPageListener(PageChangeListener l) {
		this.pageListener = l;
	}

	@Override
	public final void layoutChildren(boolean changed) {
		if (changed) {
			int l = 0;
			int count = getChildCount();
			this.pageCount = 0;
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				if (child != null && child.getVisibility() != View.GONE) {
					int childWidth = child.getMeasuredWidth();
					if (this.halfWidth == 0) {
						this.halfWidth = childWidth >> 1;
					}
					child.layout(l, 0, l + childWidth, child.getMeasuredHeight());
					l += childWidth;
					this.pageCount++;
				}
			}
		}
	}

	// Refuses a drag that would scroll before the first page or past the last one
	@Override
	protected final boolean canScrollBy(int scrollX, int x) {
		return (scrollX > 0 || x >= 0) && (scrollX < (getChildCount() - 1) * this.pageWidth || x <= 0);
	}

	/**
	 * Clamps the target into 0..pageCount-1, so with no pages any request becomes page 0. It
	 * passes the start x, the distance and the absolute distance to startScroll. onPageSelected
	 * fires only when the page actually moves; an already-aligned page reports onPageStart
	 * instead, and only when it is not at x 0.
	 */
	public final void scrollToPage(int page) {
		page = Math.max(0, Math.min(page, this.pageCount - 1));
		int x = getScrollX();
		if (x != this.pageWidth * page) {
			int dx = (getWidth() * page) - x;
			startScroll(x, dx, Math.abs(dx));
			this.currentPage = page;
			if (this.pageListener != null) {
				PageChangeListener pageChangeListener = this.pageListener;
				int i = this.currentPage;
				getChildAt(this.currentPage);
				pageChangeListener.onPageSelected(i);
				return;
			}
			return;
		} else if (this.pageListener != null && x != 0) {
			PageChangeListener pageChangeListener = this.pageListener;
			getChildAt(this.currentPage);
			pageChangeListener.onPageStart();
		}
	}

	public final int getCurrentPage() {
		return this.currentPage;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		int targetScrollX = this.currentPage * parentWidth;
		scrollTo(targetScrollX, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		event.getY();
		switch (event.getAction()) {
		// A new touch stops any running settle so
		// the page can be caught.
		case MotionEvent.ACTION_DOWN:
			// The tracker is created on down only if none exists, and the down event is recorded
			// only in that case.
			if (this.velocityTracker == null) {
				this.velocityTracker = VelocityTracker.obtain();
				this.velocityTracker.addMovement(event);
			}
			if (!this.scroller.isFinished()) {
				stopScroll();
			}
			this.lastMotionX = x;
			break;
		// Velocity is computed in pixels per second (1000 ms units) and snapping happens only with
		// more than one page; the tracker is always recycled and cleared so the next gesture
		// obtains a fresh one.
		case MotionEvent.ACTION_UP:
			int velocityX = 0;
			if (this.velocityTracker != null) {
				this.velocityTracker.addMovement(event);
				this.velocityTracker.computeCurrentVelocity(1000);
				velocityX = (int) this.velocityTracker.getXVelocity();
			}
			if (this.pageCount > 1) {
				snapToPage(velocityX);
			}
			finishTouch();
			if (this.velocityTracker != null) {
				this.velocityTracker.recycle();
				this.velocityTracker = null;
				break;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// deltaX is positive when the finger moves left, which scrolls toward later pages.
			// lastMotionX advances only when the scroll is accepted, so a refused drag keeps
			// measuring from the last accepted point.
			int deltaX = (int) (this.lastMotionX - x);
			if (this.pageCount > 1) {
				int scrollX = getScrollX();
				getScrollY();
				if (canScrollBy(scrollX, deltaX)) {
					if (this.velocityTracker == null) {
						this.velocityTracker = VelocityTracker.obtain();
					}
					this.velocityTracker.addMovement(event);
					this.lastMotionX = x;
					scrollBy(deltaX, 0);
					break;
				}
			}
			break;
		}
		// Every touch event is consumed, so parents never receive this pager's touches.
		return true;
	}
}
