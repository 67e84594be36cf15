/*
 * Dialog with a title, an inner content area and a row of grouped buttons, built from the
 * alert_box_btn_base layout with a full-screen style and window animation. BaseDialog's
 * constructor calls initViews, which looks up the three views, so the other methods depend on that
 * lookup. Callers add their own view with addContentView, configure the buttons with setupButtons
 * and receive button changes through setCompoundListener.
 */
package com.torbedor.iReader.ui.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.ui.extension.view.GroupButtonUnSelected;
import com.torbedor.iReader.ui.extension.view.listener.CompoundChangeListener;

public class AlertBoxDialog extends BaseDialog {
	/**
	 * The two Integer values 0 and 1, an array of the shape setupButtons accepts as its names.
	 */
	public static final Object[] DEFAULT_VALUES = new Object[] { Integer.valueOf(0), Integer.valueOf(1) };
	protected GroupButtonUnSelected buttons;
	protected LinearLayout contentLayout;
	private TextView titleView;
	protected CompoundChangeListener compoundListener;

	public AlertBoxDialog(Context context) {
		super(context, R.style.fullscreen_dialog_style, R.layout.alert_box_btn_base, R.style.anim_dialog_full);
	}

	@Override
	public void initViews() {
		// Runs inside BaseDialog's constructor, before this class's own field initializers. These
		// fields must stay without initializers, or an initializer would overwrite the views found
		// here.
		this.buttons = (GroupButtonUnSelected) findViewById(R.id.alert_group_btn_id);
		this.buttons.setFontColor(R.color.general__color__title);
		this.contentLayout = (LinearLayout) findViewById(R.id.alert_box_includ_id);
		this.titleView = (TextView) findViewById(R.id.alert_show_title_id);
	}

	/**
	 * Overrides the font colour chosen in initViews, sets left and right selectors (the right one
	 * used twice), shows the requested number of buttons, then stores names as their item values.
	 */
	public final void setupButtons(int countOfButtons, Object[] names) {
		this.buttons.setFontColor(R.color.alert_font_color);
		this.buttons.setBackgroundID(R.drawable.common_buttons_l_selector, R.drawable.common_buttons_r_selector, R.drawable.common_buttons_r_selector);
		this.buttons.show(countOfButtons);
		this.buttons.setItemValue(names);
	}

	public final void addContentView(View insideView) {
		// The inserted view wraps its content in both directions inside the content layout.
		this.contentLayout.addView(insideView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	public final void setCompoundListener(CompoundChangeListener listener) {
		this.compoundListener = listener;
		// Stored here and also handed to the button group, which is the object that reports the
		// changes.
		this.buttons.setCompoundChangeListener(this.compoundListener);
	}

	public final void setTitleText(CharSequence text) {
		// The null check covers a layout without the title view; setting text also makes the
		// title's parent visible.
		if (this.titleView != null) {
			this.titleView.setText(text);
			((ViewGroup) this.titleView.getParent()).setVisibility(View.VISIBLE);
		}
	}

	public final void setTitleResId(int id) {
		if (this.titleView != null) {
			// Same as setTitleText but takes a string resource id.
			this.titleView.setText(id);
			((ViewGroup) this.titleView.getParent()).setVisibility(View.VISIBLE);
		}
	}
}
