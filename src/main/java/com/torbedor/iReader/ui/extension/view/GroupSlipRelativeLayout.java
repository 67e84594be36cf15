/*
 * Settings row that pairs a title with a CompoundButton_EX switch and reports switch changes to an
 * OnSwitchListener. Tapping the switch reports its state as the switch leaves it. Tapping anywhere
 * else on the row toggles the switch through switchState and then reports, but only when a
 * listener is set. setDefaultValue sets the initial state without reporting.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.vellelor.iReader.attrs.AttrIds;
import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.BitmapCache;

/**
 * 本套用是关于组合控件-设置setting---控制项
 * 
 */
public class GroupSlipRelativeLayout extends ThemeRelativeLayout {
	private TextView titleView;
	CompoundButton_EX switchButton;
	/**
	 * Listeners get the switch state and this row.
	 */
	CompoundButton_EX.OnSwitchListener switchListener;

	public GroupSlipRelativeLayout(Context context) {
		this(context, null, 0);
	}

	public GroupSlipRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GroupSlipRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.default_group_slip_move_btn, this, true);

		titleView = (TextView) this.findViewById(R.id.setting_group_content_id);
		switchButton = (CompoundButton_EX) this.findViewById(R.id.setting_slip_id);

		// The title from index 2 is used only when it is nonzero; the background from index 4 is
		// applied only when that attribute is present at all.
		TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.sevenAttrIds, defStyle, 0);
		int resourceId = a.getResourceId(4, 0);
		int titleId = a.getResourceId(2, 0);
		if (titleId != 0) {
			titleView.setText(titleId);
		}
		if (a.hasValue(4)) {
			this.setBackgroundResourceId(resourceId);
		}
		a.recycle();
		// Reports isSwitchOn() as read after the switch's own click.
		switchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (switchListener != null) {
					// The row (whose id the listeners switch on) and the new state.
					switchListener.onSwitchedListener(switchButton.isSwitchOn(), GroupSlipRelativeLayout.this);
				}
			}
		});
		this.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchButton.invalidate();
				// Without a listener, a row tap does not toggle the switch. The listener receives
				// the row and the new state.
				if (switchListener != null) {
					if (switchButton != null) {
						switchButton.switchState();
					}
					switchListener.onSwitchedListener(switchButton.isSwitchOn(), GroupSlipRelativeLayout.this);
				}
				invalidate();
			}
		});
	}

	/**
	 * Sets the state through setChecked without calling the listener.
	 */
	public void setDefaultValue(boolean isOpenSlid) {
		if (switchButton != null) {
			switchButton.setChecked(isOpenSlid);
		}
	}

	/**
	 * The bitmap comes from BitmapCache. setCompoundDrawables draws with the bounds it is given,
	 * so they are set to the bitmap's size, and the icon goes to the left of the title.
	 */
	public void setIcon(int resId) {
		if (titleView != null) {
			Bitmap icon = BitmapCache.getInstance().getBitmap(resId, null);
			Drawable d = new BitmapDrawable(icon);
			d.setBounds(0, 0, icon.getWidth(), icon.getHeight());
			titleView.setCompoundDrawables(d, null, null, null);
			titleView.setPadding(0, 0, 0, 0);
			titleView.setGravity(Gravity.CENTER_VERTICAL);
		}
	}

	public void setOnSwitchListener(CompoundButton_EX.OnSwitchListener listener) {
		this.switchListener = listener;
	}

	public void setShowTitle(int titleId) {
		titleView.setText(titleId);
	}

	public void setTextColor(int color) {
		titleView.setTextColor(color);
	}

	public void setTextSize(int titleSize) {
		titleView.setTextSize(titleSize);
	}
}
