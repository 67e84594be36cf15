/*
 * Slides the shelf content sideways with scrollX to uncover a panel as wide as the parent's first
 * child: 0 is closed and -childWidth is fully open. Touches are taken from the children once a
 * drag starts. onTouchEvent then scrolls by the finger's movement and, on release, starts a
 * Scroller animation that snaps open or closed by fling speed or by position. toggle starts the
 * same kind of animation, and computeScroll plays it frame by frame and tells the
 * SlideStatusListener the final open state. childWidth is read lazily on the first key or
 * intercept event.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.bookshelf.SideLeft.SlideStatusListener;
import com.torbedor.iReader.tools.GeometryUtil;

public class BookShelf_EX extends FrameLayout {

	/**
	 * Told whether the view is open each time a scroll animation finishes in computeScroll.
	 */
	private SlideStatusListener slideListener;
	protected Scroller scroller;
    
    /**
     * Last x seen by the touch handlers; each ACTION_MOVE in onTouchEvent scrolls by the
     * difference from it.
     */
    protected float mLastMotionX; 
    /**
     * Obtained on ACTION_DOWN or on the first tracked move and recycled on release, so it is null
     * between gestures.
     */
    private VelocityTracker mVelocityTracker;  
	// 0: idle, 1: touch scrolling
	protected int scrollState;
	
	/**
	 * Down and current finger positions, compared against touchSlop and GeometryUtil.getRatio to
	 * decide interception.
	 */
	private Point mDownPoint,mMovePoint;

	private int touchSlop;
	
	/**
	 * Width of the parent's first child and the distance the view scrolls to open; 0 until
	 * initChildWidth finds that child.
	 */
	private int childWidth;

	public BookShelf_EX(Context context) {
		super(context);
		init(context);
	}

	public BookShelf_EX(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BookShelf_EX(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context, AnimationUtils.loadInterpolator(context, R.anim.interpolator_decelerate));
		scrollState = 0;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mDownPoint = new Point();
		mMovePoint = new Point();
	}
	
	/**
	 * The measured width is only known after layout, so it is read lazily. If the parent has no
	 * first child the width stays 0 and the read is retried on later events.
	 */
	private void initChildWidth() {
		ViewGroup parent = (ViewGroup) getParent();
		ViewGroup firstChild = (ViewGroup) parent.getChildAt(0);
		if (firstChild != null) {
			childWidth = firstChild.getMeasuredWidth();
		}
	}

	/**
	 * If the view is fully open (|scrollX| equals childWidth) it animates back to 0; in any other
	 * state it animates from 0 to -childWidth. The duration in ms is twice the minimum fling
	 * velocity, and calls made while an animation runs are ignored. Example: childWidth 300 and
	 * scrollX -300 give startScroll(-300, 0, 300, 0), ending at 0.
	 */
	public final void toggle() {
		if (scroller.isFinished()) {  
			int cx = this.getScrollX();
		    int delta = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity() << 1;
		    String msg = "=====11111111111===== "+ Math.abs(cx) +" "+childWidth;
			if (Math.abs(cx) == childWidth) {
				scroller.startScroll(cx, 0, Math.abs(cx), 0, delta);
			} else { 
				scroller.startScroll(0, 0, -childWidth, 0, delta);
			}
			isOpen();
	        postInvalidate();
		}		
	}
	
	 public final void setSlideListener(SlideStatusListener listener) {
	         slideListener = listener;
	 }


	 /**
	  * Any nonzero horizontal scroll counts as open, so a half-dragged panel is open too.
	  */
	 public final boolean isOpen() {
		 int cx = this.getScrollX();
		 return Math.abs(cx) > 0;
	 }

	@Override
	public void computeScroll() {
				
		// Each frame moves to the scroller's position and posts another invalidate until the
		// animation ends; on the frame that finishes it, the listener gets the final open state.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			
			postInvalidate();

			if (slideListener != null && scroller.isFinished()) {
				slideListener.onSlideStatusChanged(Math.abs(this.getScrollX()) > 0);
			}
		}
	}
	  
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Key events are one of the two places where the lazy width read happens.
		if (childWidth == 0) {
			initChildWidth();
		}							
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (childWidth == 0) {
			initChildWidth();
		}
		String msg = "========onInterceptTouchEvent=== ==="+childWidth;
		boolean intercept = false;
		final int action = event.getAction();

		// Once a drag has started, every further move is taken from the children.
		if ((action == MotionEvent.ACTION_MOVE) && (scrollState != 0)) {
			return true;
		}
		
		final float x = event.getX();
        final float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mLastMotionX = x;   

                mDownPoint.x = (int) x;  
                mDownPoint.y = (int) y;
                
            	// A touch that lands during an animation is intercepted at once so the user can
            	// catch the moving panel.
            	if (!scroller.isFinished()) {
                    scrollState = 1;  
                } else { 
                    scrollState = 0;
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
            	mMovePoint.x = (int) x;
            	mMovePoint.y = (int) event.getY();
            	int distance = GeometryUtil.getDistance(mDownPoint, mMovePoint);
                float sinmax = GeometryUtil.getRatio(mDownPoint, mMovePoint);
                // A drag starts when the finger has moved at least the touch slop and the value
                // from GeometryUtil.getRatio exceeds 2 in magnitude.
                if (distance >= touchSlop && Math.abs(sinmax) > 2) {
                    scrollState = 1;
                }               
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: { 
                // Release the drag.
                scrollState = 0;
                break;
            }
        }
		// Returning true hands the rest of the gesture to onTouchEvent.
		intercept = scrollState != 0;  
		return intercept;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l + 500, t, r, b);
	}
	
	@Override
  	public boolean onTouchEvent(MotionEvent event) {  
      	boolean handled = false;
      	final float x = event.getX();
          switch (event.getAction()) {
              case MotionEvent.ACTION_DOWN:  
                  // A new touch stops any running animation so the drag starts from where the view
                  // currently is.
                  if (!scroller.isFinished() && scroller != null) {  
                      if (!scroller.isFinished()) {
                          scroller.abortAnimation();  
                      } 
                  } 
                  mLastMotionX = x;
                  if(mVelocityTracker == null) {
                  		mVelocityTracker = VelocityTracker.obtain();
                  	   	mVelocityTracker.addMovement(event);
                  } 
                  break;
              case MotionEvent.ACTION_MOVE:
            	  float deltaX = mLastMotionX - x;
                  final int oldX = this.getScrollX();  
               	
                  boolean newUpdate = false;
                  // A negative deltaX (finger moving right) opens toward -childWidth and is
                  // allowed while |scrollX| < childWidth; a positive one closes toward 0 and is
                  // allowed while scrollX < 0. The check runs before the move, so one step can
                  // pass the bound, and the release snap below moves it back.
                  if (deltaX < 0) {  
                  	newUpdate = Math.abs(oldX) >= childWidth ? false : true;
                  }else {
                  	newUpdate = oldX >= 0 ? false : true;
                  }
                  if (newUpdate) {
                  	if (mVelocityTracker == null) {
 	                     mVelocityTracker = VelocityTracker.obtain();                           
 	                 }
                  	mVelocityTracker.addMovement(event);
                  	this.scrollBy((int) (deltaX), 0);
                  }
                  mLastMotionX = x;
                  break;
              case MotionEvent.ACTION_UP:
              case MotionEvent.ACTION_CANCEL:
              {
              	int initialVelocity = 0;
                  if(null != mVelocityTracker){
                  	mVelocityTracker.addMovement(event);
	                  // Velocity is in pixels per second; a positive value means the finger was
	                  // moving right.
	                  mVelocityTracker.computeCurrentVelocity(1000);
	                  initialVelocity = (int) mVelocityTracker.getXVelocity();
                  }
                  scrollState = 0;

                  if (mVelocityTracker != null) {
                     mVelocityTracker.recycle();                           
                  }
                  mVelocityTracker = null;   
              	
                  int xx = getScrollX();
                  // A fast fling decides by direction alone: rightward opens fully to -childWidth
                  // and leftward closes to 0.
                  if (Math.abs(initialVelocity) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity() << 1) {
                      if (initialVelocity > 0) {
                      	int distance = -(xx + childWidth);
                          scroller.startScroll(xx, 0, distance, 0);
                      }else if (initialVelocity < 0) {
                      	int distance = -xx;
                          scroller.startScroll(xx, 0, distance, 0);
                      }
                  }else {
                  	// A slow release snaps by position. Example with childWidth 300: scrollX 20
                  	// returns to 0 over min(150, 20) ms; -80 is within 30% (90) and closes; -200
                  	// moves by -100 to -300; -310 moves by +10 to -300; exactly -300 starts no
                  	// scroll.
                  	int ax = Math.abs(xx);
                      if (xx > 0) {
                          int distance = -xx;
                          scroller.startScroll(xx, 0, distance, 0, Math.min(childWidth >> 1, Math.abs(distance)));
                          postInvalidate();
                      }else if(xx < 0 && ax  <= childWidth*0.3){
                          scroller.startScroll(xx, 0, ax, 0);
                      }else if(ax > childWidth*0.3){
                          int distance = ax - childWidth;
                          if (distance > 0) {
                              scroller.startScroll(xx, 0, distance, 0);
                          }else if(ax - childWidth < 0){
                              scroller.startScroll(xx, 0, distance, 0);
                          }
                      }
                  }                 
                  postInvalidate();
                  break;
              }
          }
      	// Returns the intercept state, which is always false on a release because scrollState was
      	// just reset. An ACTION_DOWN that reaches here with scrollState 0 also returns false, so
      	// the framework sends no more events of that gesture to this method.
      	handled = scrollState != 0;
      
        if (handled) {
        	handled = true;
        }else {
        	handled = false;
        }
        return handled;
  	}


	
}
