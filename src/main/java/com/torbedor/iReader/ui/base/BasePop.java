/*
 * Base for bottom-anchored pop-up panels added on top of an Activity's content that slide in and
 * out. initAttributes picks the background drawable, creates the handler and touch helper, and
 * installs a touch listener. slideIn and slideInSlow add this view full screen once and animate
 * container up from the bottom. slideOut and slideOutSlow animate it down and post a
 * BasePopDismissTask for when the animation ends. handleTouch starts slideOut when a touch falls
 * outside the area from container's top to the bottom. container and activity must be set before
 * any slide method is called.
 */
package com.torbedor.iReader.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.vellelor.iReader.attrs.AttrIds;
import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.read.settings.SettingManager;
import com.torbedor.iReader.ui.extension.pop.gallery.PopCallback;

public abstract class BasePop extends RelativeLayout {
	protected boolean animated;
	protected Activity activity;
	public Handler handler;
	protected RelativeLayout.LayoutParams layoutParams;
	protected ViewGroup container;
	public Animation currentAnimation;
	public Drawable background;
	PopTouchHelper touchHelper;
	protected PopCallback popCallback;
	protected boolean added;

	public BasePop(Context context) {
		this(context, null);
	}

	public BasePop(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BasePop(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	public static void release() {
	}

	private synchronized void hideAfterAnimation() {
		// The delay equals the slide-out animation's duration, so the dismiss task runs when the
		// animation finishes; each slide-out method sets currentAnimation just before calling
		// this.
		this.handler.postDelayed(new BasePopDismissTask(this), this.currentAnimation.getDuration());
	}

	public void setActivity(Activity act) {
		this.activity = act;
	}

	protected synchronized void initAttributes(Context context, AttributeSet attr) {
		this.animated = true;
		TypedArray a = context.obtainStyledAttributes(attr, AttrIds.threeAttrIdsC);
		// Attribute index 1 holds the background. The plain attribute drawable is used when the
		// resource id is 0, no skin is loaded or the default theme is active. Otherwise the skin's
		// drawable is used, falling back to the attribute drawable if the skin returns null.
		if (a.hasValue(1)) {
			int bgId = a.getResourceId(1, 0);
			if (bgId == 0 || AppContext.skinBase == null || AppContext.skinBase.isDefaultTheme(SettingManager.getInstance().getThemeConfig().skinName)) {
				this.background = a.getDrawable(1);
			} else {
				this.background = AppContext.skinBase.getDrawable(bgId);
				if (this.background == null) {
					this.background = a.getDrawable(1);
				}
			}
		}
		a.recycle();
		this.handler = new PopHandler(this);
		this.touchHelper = new PopTouchHelper(this);
		// Full width, wrap height, aligned to the parent bottom.
		this.layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Touches on this full-screen view go to BasePopTouchListener.
		setOnTouchListener(new BasePopTouchListener(this));
	}

	public final void setPopCallback(PopCallback callback) {
		this.popCallback = callback;
	}

	protected boolean isTouchInside(int x, int y) {
		// The inside area spans the full measured width, from container's top to this view's
		// bottom, in this view's coordinates. For example, with a view height of 1920 and a
		// container top of 1400, a touch at y 1000 is outside.
		Rect r = new Rect();
		r.top = this.container.getTop();
		r.right = getMeasuredWidth();
		r.left = 0;
		r.bottom = getMeasuredHeight();
		return r.contains(x, y);
	}

	public boolean handleTouch(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		// Returns true in either case, so the touch is consumed even when it lands inside.
		if (!isTouchInside(x, y)) {
			slideOut();
		}
		return true;
	}

	public synchronized void slideIn() {
		// Adds the view only when no view with this id is already in the window; added is set so
		// isAttached reports true. setAnimation lets the animation run when container is next
		// drawn.
		if (this.activity.getWindow().findViewById(getId()) == null) {
			this.added = true;
			if (this.background != null) {
				this.container.setBackgroundDrawable(this.background);
			}
			this.activity.addContentView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			if (this.animated) {
				this.currentAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.pop_in_bottom);
				this.container.setAnimation(this.currentAnimation);
			}
		}
	}

	public final synchronized void slideInSlow() {
		// Same as slideIn but uses the 500 animation and starts it immediately with
		// startAnimation.
		if (this.activity.getWindow().findViewById(getId()) == null) {
			this.added = true;
			if (this.background != null) {
				this.container.setBackgroundDrawable(this.background);
			}
			this.activity.addContentView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			if (this.animated) {
				this.currentAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom_500);
				this.container.startAnimation(this.currentAnimation);
			}
		}
	}

	public synchronized void slideOut() {
		// Runs whether or not the pop was added; removal is left to the delayed dismiss task.
		this.currentAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom);
		this.container.startAnimation(this.currentAnimation);
		hideAfterAnimation();
	}

	public final synchronized void slideOutSlow() {
		this.currentAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom_500);
		this.container.startAnimation(this.currentAnimation);
		hideAfterAnimation();
	}

	public final synchronized boolean isAttached() {
		boolean z = true;
		// Reports attached when a view with this id is in the window, or when a slide-in method
		// has set added even though the lookup fails.
		if (this.activity.getWindow().findViewById(getId()) != null) {
			return true;
		}
		if (!this.added) {
			z = false;
		}
		return z;
	}
}
