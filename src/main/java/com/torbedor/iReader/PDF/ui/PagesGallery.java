/*
 * Gallery of PDF pages that also pans zoomed pages. Touches enter onTouchEvent, which feeds the
 * extra gesture detector and then Gallery's own handling, and Gallery's built-in gesture handling
 * calls onScroll and onFling here. onScroll decides per step whether a drag pans the current
 * ZoomablePage or scrolls the gallery. onFling turns a swipe into a one-item DPAD move, and
 * ACTION_UP snaps page edges back to the screen or starts an inertial fling. While PdfManager
 * reports busy, touches go to PdfThreads and scrolls and flings are ignored.
 */
package com.torbedor.iReader.PDF.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.PDF.core.PdfManager;
import com.torbedor.iReader.app.AppContext;

/**
 * 自定义视图，使用Gallery控制页面间滑动 并覆盖了各触摸控制事件
 */
public class PagesGallery extends Gallery
{


	public PagesGallery(Context context)
	{
		super(context);
		this.initFlingFactor();
		this.gestureDetector = new GestureDetector(
				new PageGestureListener(this, (byte) 0));
		this.touchHelper = new GalleryTouchListener(this);
		setOnTouchListener(this.touchHelper);

	}

	/**
	 * Every constructor installs the gesture detector and touch listener that onTouchEvent
	 * relies on.
	 */
	public PagesGallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.initFlingFactor();

		this.gestureDetector = new GestureDetector(
				new PageGestureListener(this, (byte) 0));
		this.touchHelper = new GalleryTouchListener(this);
		setOnTouchListener(this.touchHelper);
	
			
	}

	public PagesGallery(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.initFlingFactor();
		this.gestureDetector = new GestureDetector(
				new PageGestureListener(this, (byte) 0));
		this.touchHelper = new GalleryTouchListener(this);
		setOnTouchListener(this.touchHelper);

	}

	/**
	 * Page being panned; onScroll and ACTION_UP replace it with the selected page's ZoomablePage,
	 * and setPageView sets it from outside.
	 */
	public ZoomablePage pageView;
	public long lastFlipTime;
	public long lastKeyTime;
	protected long lastTouchTime;
	Runnable pendingAction;
	/**
	 * Set while two fingers are down, so that the first single-finger scroll after a pinch can be
	 * dropped.
	 */
	private boolean pinchActive = false;
	private GestureDetector gestureDetector;
	GalleryTouchListener touchHelper;
private int pageCount;

	/**
	 * Negative multiplier for inertial panning that grows with the cube of screen height over 800:
	 * a height of 1600 gives -(2^3)*15 = -120. The clamp keeps it at -15 or below, so any height
	 * of 800 or less ends at -15.
	 */
	private void initFlingFactor()
	{
		this.flingFactor=(float) (-1.0*Math.pow(ScreenSize.getHeight()/800, 3)*15);
		if (this.flingFactor > -15)
		{
			this.flingFactor = -15;
		}

	}



	
	public final void goNext()
	{
		final float[] mValues = new float[9];

		Matrix matrix = this.pageView.getPageMatrix();
		matrix.getValues(mValues);

		// The page's right edge on screen is its scaled width plus the X translation. More than 5
		// px past the usable width means the page still extends to the right, and the selection
		// then jumps straight to the next item if pageCount allows.
		float flipValue =this.pageView.getScaleFor(this.pageView.getPageNumber())*this.pageView.getWidthFactor() + mValues[Matrix.MTRANS_X];
		 if (flipValue > ScreenSize.getUsableWidth()+5)
		 {
			 int showPage=this.getSelectedItemPosition()+1;
			 if(showPage<this.pageCount)
			 {
				 this.setSelection(showPage);
			 }
			   return;
		 }
		 
		 
		// Otherwise a synthetic leftward drag (x 300, 280, 260, then up) runs through onTouchEvent
		// like a real drag, and DPAD_RIGHT then moves the selection one item forward.
		final int longWaitTime = 1000;
		final int slipTime = 50;
		final int startX = 100;
		final int startY = 100;
		MotionEvent downEvent = MotionEvent.obtain(startX,
				startX + slipTime,
				MotionEvent.ACTION_DOWN,
				startX + 200,
				startY,
				0);
		MotionEvent firstMoveEvent = MotionEvent.obtain(startX + longWaitTime,
				startX + longWaitTime + slipTime,
				MotionEvent.ACTION_MOVE,
				startX + 180,
				startY,
				0);
		MotionEvent secondMoveEvent = MotionEvent.obtain(startX + 2 * longWaitTime,
				startX + 2 * longWaitTime + slipTime,
				MotionEvent.ACTION_MOVE,
				startX + 160,
				startY,
				0);
		
		MotionEvent upEvent = MotionEvent.obtain(startX + 3 * longWaitTime,
				startX + 3 * longWaitTime + slipTime,
				MotionEvent.ACTION_UP,
				0 ,
				startY+140,
				0);
		onTouchEvent(downEvent);
		onTouchEvent(firstMoveEvent);
		onTouchEvent(secondMoveEvent);
		onTouchEvent(upEvent);

		this.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);	
	}

	public final void goPrevious()
	{
		final float[] mValues = new float[9];

		Matrix matrix = this.pageView.getPageMatrix();
		matrix.getValues(mValues);

		 // An X translation below -2 means the page's left part is off-screen; the selection then
		 // jumps straight to the previous item unless already at index 0.
		 if (mValues[Matrix.MTRANS_X] < -2)
		{
			int showPage=this.getSelectedItemPosition()-1;
			if(showPage>=0)
			{
				this.setSelection(showPage);
			}
			return;
		}
		
		
		// Otherwise a synthetic rightward drag (x 240, 260, 280, then up) runs through
		// onTouchEvent before DPAD_LEFT moves the selection back one item.
		final int longWaitTime = 1000;
		final int slipTime = 50;
		final int startX = 100;
		final int startY = 100;
		MotionEvent downEvent = MotionEvent.obtain(startX,
				startX + slipTime,
				MotionEvent.ACTION_DOWN,
				startX + 140,
				startY,
				0);
		MotionEvent firstMoveEvent = MotionEvent.obtain(startX + longWaitTime,
				startX + longWaitTime + slipTime,
				MotionEvent.ACTION_MOVE,
				startX + 160,
				startY,
				0);
		MotionEvent secondMoveEvent = MotionEvent.obtain(startX + 2 * longWaitTime,
				startX + 2 * longWaitTime + slipTime,
				MotionEvent.ACTION_MOVE,
				startX + 180,
				startY,
				0);
		
		MotionEvent upEvent = MotionEvent.obtain(startX + 3 * longWaitTime,
				startX + 3 * longWaitTime + slipTime,
				MotionEvent.ACTION_UP,
				0 ,
				startY+200,
				0);
		onTouchEvent(downEvent);
		onTouchEvent(firstMoveEvent);
		onTouchEvent(secondMoveEvent);
		onTouchEvent(upEvent);
			
		this.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
	}

	/**
	 * Returning true with a cleared transformation draws every child with the identity transform,
	 * so Gallery applies no alpha or matrix of its own to unselected pages.
	 */
	@Override
	protected boolean getChildStaticTransformation(View child,
			Transformation transformation)
	{
		transformation.clear();
		return true;
	}

	private float flingFactor;
	private long lastToastTime;

	/**
	 * pageCount bounds goNext, while pageTotal from setPageTotal decides the last-page tip in
	 * onFling; the two are set separately.
	 */
	public final void setPageCount(int pagecount)
	{
		pageCount = pagecount;
	}
	
	public final void setPageView(ZoomablePage page)
	{
		this.pageView = page ;
	}

	public final void setPendingAction(Runnable action)
	{
		this.pendingAction = action;
	}

	public final void setPageTotal(int total)
	{
		this.pageTotal = total;
	}

	/**
	 * Only children implementing Releasable are released; others are left alone.
	 */
	public final void resetChildren()
	{
		int childCount = super.getChildCount();
		for (int i = 0; i < childCount; i++)
		{
			View child = super.getChildAt(i);
			if (child instanceof Releasable)
			{
				((Releasable) child).release();
			}
		}
	}

	/**
	 * Shows at most one toast per 3000 ms: after a toast at time 0, calls at 1000 and 3200 ms show
	 * only the one at 3200. The first call always shows, since lastToastTime starts at 0.
	 */
	final void showTipThrottled(int resId)
	{
	 
		if (System.currentTimeMillis() - lastToastTime >= 3000)
		{
			AppContext.showToast(resId);
			lastToastTime = System.currentTimeMillis();
		}
	}

	@Override
	public boolean onFling(MotionEvent e1,
			MotionEvent e2,
			float velocityX,
			float velocityY)
	{		
		// The selected view is cast to PageView to read its page number.
		int selectPage=((PageView)this.getSelectedView()).pageNumber;
		float[] floatMatrix = new float[9];
		final Matrix matrix = this.pageView.getPageMatrix();
		matrix.getValues(floatMatrix);
		float pageWidth=this.pageView.getScaleFor(this.pageView.getPageNumber())*this.pageView.getWidthFactor();
		// toggleX is the page's right edge on screen.
		float toggleX=pageWidth+floatMatrix[Matrix.MTRANS_X];

		// A swipe right on the first page with the left edge no more than 5 px off-screen, or left
		// on the last page (pageTotal - 1) with the right edge within 5 px of the screen, shows a
		// throttled tip; the key press below still runs.
		if (velocityX > 0 && velocityY < 5 && selectPage<=0)
		{
			if (floatMatrix[Matrix.MTRANS_X]>-5)
			{
				showTipThrottled(R.string.tip_already_first_page);	
			}	
		}
		else if (velocityX < 0 && velocityX < 5 && 
				selectPage>=pageTotal-1 && toggleX< ScreenSize.getUsableWidth()+5)
		{
			showTipThrottled(R.string.tip_already_last_page);					
		}
		// While rendering is busy the fling is consumed without changing page.
		if (PdfManager.isBusy())
		{
			return true;
		}
		// Direction alone decides: any rightward fling moves one item back and any leftward one
		// moves one forward, whatever the speed. Only a zero horizontal velocity reaches Gallery's
		// own fling.
		if (velocityX > 0)
		{
			this.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
			return true;
		}
		else if (velocityX < 0)
		{
			this.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			return true;
		}
		else
		{
			final float scale = this.getResources().getDisplayMetrics().density;
			int minVelocity = (int) (20.0F * scale + 0.5F);
			if (velocityX > minVelocity)
			{
				return super.onFling(e1, e2, 10, velocityY);
			}
			else if (velocityX < -minVelocity)
			{
				return super.onFling(e1, e2, -10, velocityY);
			}
			else
			{
				return super.onFling(e1, e2, velocityX, velocityY);
			}
		}
	}

	long lastMultiTouchTime;
	float lastDistanceX;
	float lastDistanceY;
	float totalMove;
	int pageTotal;

	@Override
	public boolean onScroll(MotionEvent e1,
			MotionEvent e2,
			float distanceX,
			float distanceY)
	{
		// A second finger marks a pinch and swallows the step.
		if (TouchUtil.getPointerCount(e2) >= 2)
		{
			// 有新的事按下
			this.pinchActive = true;
			return true;
		}
		// 有事件刚结束
		if (this.pinchActive)
		{
			// The first single-finger step after a pinch only clears the flag and is dropped.
			this.pinchActive = false;
			return true;
		}

		// Steps within 600 ms of the last two-finger move, while rendering is busy, or within 400
		// ms of lastFlipTime are all swallowed.
		if (System.currentTimeMillis() - this.lastMultiTouchTime < 600)
		{
			return true;
		}
		if (PdfManager.isBusy())
		{
			return true;
		}

		if (System.currentTimeMillis() - this.lastFlipTime < 400)
		{
			return true;
		}
		// Without a PageView holding a ZoomablePage, the drag just scrolls the gallery.
		View selectedView = this.getSelectedView();
		if (!(selectedView instanceof PageView))
		{
			return super.onScroll(e1,
					e2,
					distanceX,
					distanceY);
		}
		
		PageView view=(PageView)selectedView;
	
		ZoomablePage zoomablePage = view.getPageView();

		if (zoomablePage == null)
		{
			return super.onScroll(e1,
					e2,
					distanceX,
					distanceY);
		}
		else
		{

			this.pageView = zoomablePage;
			float absDistanceX = Math.abs(distanceX);
			float absDistanceY = Math.abs(distanceY);
			// On a zoomed page, horizontal motion counts only if it is at least 1.5 times the
			// vertical: dx 9 and dy 10 give 0.9, so dx becomes 0. With dy 0 the ratio is infinite,
			// or NaN when both are 0, and dx is kept.
			if (pageView.isZoomedIn() && absDistanceX / absDistanceY < 1.5f)
			{
				absDistanceX = distanceX = 0f;
			}
			// The last step and the running total feed the fling decision in ACTION_UP.
			lastDistanceX=distanceX;
			lastDistanceY=distanceY;
			this.totalMove += Math.abs(distanceX)
					+ Math.abs(distanceY);

			// 移动矩阵变换

			float scale=pageView.getScaleFor(pageView.getPageNumber());
			float pageWidth=pageView.getWidthFactor()*scale;
			float pageHeight=scale*pageView.getHeightFactor();
			// Panning applies only when the scaled page exceeds the usable screen in either
			// direction; otherwise the gallery scrolls.
			if ((int) pageWidth > ScreenSize.getUsableWidth()
					|| (int) pageHeight > ScreenSize.getUsableHeight()) // 当前页大于屏幕
			{
				
				final float[] mValues = new float[9];
				this.pageView.getPageMatrix().getValues(mValues);
				float leftX=mValues[Matrix.MTRANS_X];
				float rightX=leftX+pageWidth;
				float topY=mValues[Matrix.MTRANS_Y];
				float buttomY=topY+pageHeight;
				Rect rect=new Rect();
				pageView.getGlobalVisibleRect(rect);
				// GestureDetector distances are previous minus current position, so a negative
				// distanceY is the finger moving down. Vertical motion stops when the top edge is
				// already below the screen top and the finger moves down, or the bottom edge is
				// above the screen bottom and the finger moves up.
				if (topY>0 && distanceY<0)
				{
					distanceY=0;
				}
				
				if (buttomY<ScreenSize.getUsableHeight() && distanceY>0)
				{
					distanceY=0;
				}
				 
				// A mostly vertical step (dx up to 10 px, dy over 2 px) on a page taller than the
				// screen pans the page vertically only; absDistanceY here is the value from before
				// the clamping.
				if (absDistanceX <=10 && absDistanceY > 2 && pageHeight > ScreenSize.getUsableHeight())
				{
					pageView.scrollBy(0, -distanceY, true);
				}	
				else if ( distanceX>0)
				{
					
					// Finger moving left: the gallery scrolls if this page view is already shifted
					// right on screen or the page's right edge is already on-screen. Otherwise the
					// page itself pans, with distances negated so it follows the finger.
					if(rect.left>0)
					{						
						super.onScroll(e1,e2,distanceX,distanceY);
					}
					else if (rightX<=ScreenSize.getUsableWidth())
					{
						super.onScroll(e1,e2,distanceX,distanceY);
					}	
					else{					
						pageView.scrollBy(-distanceX, -distanceY, true);
					}
				}
				else if (distanceX<0)
				{
					// Finger moving right, mirrored: the gallery takes the step if the view's
					// right side is short of the screen edge or the page's left edge is already
					// on-screen.
					if( rect.right<ScreenSize.getUsableWidth())
					{
						super.onScroll(e1,e2,distanceX,distanceY);
					}
					else if (leftX>=0)
					{						
						super.onScroll(e1,e2,distanceX,distanceY);
					}
					
					else{
					pageView.scrollBy(-distanceX, -distanceY, true);
					}
				}
			}
			else
			{
				super.onScroll(e1,e2,distanceX,distanceY);
			}
			 
			// Returns false even when the step was handled here.
			return false;
		}		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		 
		// Any exception thrown inside is swallowed and the event is reported as consumed.
		try {
			// While rendering is busy every event goes to PdfThreads and no local handling runs.
			if (PdfManager.isBusy())
		{ 
				PdfThreads.dispatchTouch(event);
			return true;
		}
		this.gestureDetector.onTouchEvent(event);
		
		switch (event.getAction())
		{
				 
		case MotionEvent.ACTION_MOVE:
		{
			// Two-pointer moves stamp lastMultiTouchTime, which blocks scrolling and flinging for
			// the next 600 ms.
			if (TouchUtil.getPointerCount(event) == 2)
			{
				this.lastMultiTouchTime = System.currentTimeMillis();
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		{
			View selectedView = this.getSelectedView();
			if (selectedView instanceof PageView)
			{	
				ZoomablePage pageView = ((PageView) selectedView).getPageView();
				if (pageView != null)
				{
					this.pageView = pageView; 

					float scale = this.pageView.getScaleFor(this.pageView.getPageNumber());
					float pageWidth = this.pageView.getWidthFactor()*scale;
					float pageHeight = scale*this.pageView.getHeightFactor();

					final float[] mValues = new float[9];
					
					// A page that fits the screen both ways is settled and skips the fling logic
					// below.
					if ((int) pageWidth <= ScreenSize.getUsableWidth()
							&& (int) pageHeight <= ScreenSize.getUsableHeight())
					{
						this.pageView.settle(); // 居中
						break;
					}

					this.pageView.getPageMatrix().getValues(mValues);
					float topY = mValues[Matrix.MTRANS_Y];
					float buttomY = topY + pageHeight;
					
					 

					float leftX = mValues[Matrix.MTRANS_X];
					float rightX = leftX + pageWidth;

					// Vertical snap applies only when the page sticks out vertically: with a
					// usable height of 1000, a 1500 px page at topY 120 has its bottom at 1620, so
					// alignY(-120) brings its top to 0.
					if ((topY < 0 || buttomY > ScreenSize.getUsableHeight()))
					{
						if (topY > 0)
						{
							this.pageView.alignY(-topY);
						}
						
						else if (buttomY < ScreenSize.getUsableHeight())
						{
							this.pageView.alignY(ScreenSize.getUsableHeight() - buttomY);
						}
					}
					
					// Horizontal snap closes a gap at the left or right edge the same way.
					if (leftX > 0)
					{
						this.pageView.alignX(-leftX);
					}
					else if (rightX < ScreenSize.getUsableWidth())
					{
						this.pageView.alignX(ScreenSize.getUsableWidth() - rightX);
					}
				}
			}

			// A final step over 10 px, total movement above a twentieth of the screen width and no
			// two-finger move in the last 600 ms start an inertial fling. The negative flingFactor
			// turns the step, which is previous minus current, into motion in the finger's
			// direction: a step of 20 at -15 gives -300. Releases after smaller final steps but
			// more than 10 px in total only post a settle.
			if (Math.abs(lastDistanceX) > 10.0f || Math.abs(lastDistanceY) > 10.0f)
			{
				if (totalMove > ScreenSize.width / 20
						&& System.currentTimeMillis() - this.lastMultiTouchTime > 600)
				{

					pageView.flingBy(flingFactor * lastDistanceX,
							flingFactor * lastDistanceY,
							Math.max(Math.abs(lastDistanceX), Math.abs(lastDistanceY)) * 1.0f);
				}
			}
			else if (totalMove > 10.0f)
			{
				this.pageView.post(new SettleRunnable(this));
			}
			break;
		}
		}
		return super.onTouchEvent(event);
		} catch (Exception e) {
			e.toString();
		}
		return true;
	}
}
