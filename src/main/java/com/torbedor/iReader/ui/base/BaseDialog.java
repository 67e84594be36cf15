/*
 * Base for dialogs that inflate a fixed layout and let a subclass bind its views in initViews.
 * Each constructor picks a style and layout; init sets the layout as content and then calls
 * initViews, so a subclass's initViews runs before the subclass constructor body and its field
 * initializers. Every key, touch and trackball event first reports user interaction to the owning
 * Activity. show applies width, height, gravity and window animation just before the dialog
 * appears.
 */
package com.torbedor.iReader.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.vellelor.iReader.keyboard.R;

public abstract class BaseDialog extends Dialog {
	private Context context;
	private int contentLayoutId;
	private int animationStyle;
	private int gravity;

	public BaseDialog(Context context) {
		super(context, R.style.fullscreen_dialog_style);
		this.animationStyle = R.style.Animation_Dialog_Default;
		this.gravity = Gravity.CENTER;
		init(context, R.layout.alert_box_btn_text);
	}

	/**
	 * The byte only selects this overload; animationStyle stays 0 here, so show applies no window
	 * animation unless useDefaultAnimation is called.
	 */
	public BaseDialog(Context context, byte b) {
		super(context, R.style.fullscreen_dialog_style);
		init(context, R.layout.book_detail_view);
	}

	public BaseDialog(Context context, int style, int contentLayoutId, int animationStyle) {
		super(context, style);
		this.animationStyle = animationStyle;
		init(context, contentLayoutId);
	}

	/**
	 * The context is stored before initViews so subclasses can use it there. Touching outside the
	 * dialog cancels it.
	 */
	private void init(Context context, int contentLayoutId) {
		this.context = context;
		this.contentLayoutId = contentLayoutId;
		this.gravity = Gravity.CENTER;
		setCanceledOnTouchOutside(true);
		setContentView(this.contentLayoutId);
		initViews();
	}

	/**
	 * Only an Activity context is notified; any other context leaves the event unreported.
	 */
	private void notifyUserInteraction() {
		if (this.context instanceof Activity) {
			((Activity) this.context).onUserInteraction();
		}
	}

	public abstract void initViews();

	public final void useDefaultAnimation() {
		this.animationStyle = R.style.Animation_Dialog_Default;
	}

	public final void setGravity(int gravity) {
		this.gravity = gravity;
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
		if (!isShowing()) {
			WindowManager.LayoutParams p = getWindow().getAttributes();
			// CENTER keeps the window wrapped to its content, while any other gravity, such as
			// BOTTOM, makes it full width. Because this runs only when not already showing, a
			// setGravity call while shown takes effect on the next show.
			p.width = this.gravity == Gravity.CENTER ? WindowManager.LayoutParams.WRAP_CONTENT : WindowManager.LayoutParams.MATCH_PARENT;
			p.height = WindowManager.LayoutParams.WRAP_CONTENT;
			p.gravity = this.gravity;
			getWindow().setAttributes(p);
			if (this.animationStyle != 0) {
				getWindow().setWindowAnimations(this.animationStyle);
			}
		}
		super.show();
	}
}
