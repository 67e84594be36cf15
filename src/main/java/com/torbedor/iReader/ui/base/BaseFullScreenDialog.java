/*
 * Base for dialogs that fill the whole window. init sets the chosen layout as content and calls
 * the subclass's initViews, then makes the window format opaque. Every key, touch and trackball
 * event first reports user interaction to the owning Activity. show stretches the window to match
 * the parent in both directions and applies the stored window animation before displaying it.
 */
package com.torbedor.iReader.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.vellelor.iReader.keyboard.R;

public abstract class BaseFullScreenDialog extends Dialog {
	protected Context ownerContext;
	private int contentLayoutId;
	private int windowAnimation;

	public BaseFullScreenDialog(Context context) {
		super(context, R.style.fullscreen_dialog_style);
		this.windowAnimation = R.style.anim_dialog_full;
		init(context, R.layout.share_edit);
	}

	/**
	 * The byte only selects this overload; windowAnimation stays 0 here, so no window animation is
	 * applied until setAnimationStyle is called.
	 */
	public BaseFullScreenDialog(Context context, byte b) {
		super(context, R.style.fullscreen_dialog_style);
		init(context, R.layout.alert_ask_confirm);
	}

	private void init(Context context, int contentLayoutId) {
		// ownerContext is set before initViews, so subclasses can use it there; the opaque format
		// is applied only after the views are bound.
		this.ownerContext = context;
		this.contentLayoutId = contentLayoutId;
		setContentView(this.contentLayoutId);
		initViews();
		getWindow().setFormat(PixelFormat.OPAQUE);
	}

	private void notifyUserInteraction() {
		// Only an Activity context is notified; any other context leaves the event unreported.
		if (this.ownerContext instanceof Activity) {
			((Activity) this.ownerContext).onUserInteraction();
		}
	}

	public abstract void initViews();

	public final void setAnimationStyle() {
		this.windowAnimation = R.style.anim_dialog_full;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		notifyUserInteraction();
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		notifyUserInteraction();
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent ev) {
		notifyUserInteraction();
		return super.dispatchTrackballEvent(ev);
	}

	@Override
	public void show() {
		// Size and animation are applied only if not already showing.
		if (!isShowing()) {
			WindowManager.LayoutParams p = getWindow().getAttributes();
			p.width = WindowManager.LayoutParams.MATCH_PARENT;
			p.height = WindowManager.LayoutParams.MATCH_PARENT;
			if (this.windowAnimation != 0) {
				getWindow().setWindowAnimations(this.windowAnimation);
			}
			getWindow().setAttributes(p);
		}
		super.show();
	}
}
