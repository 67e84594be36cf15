/*
 * Builds a row of image buttons beside a title and a value label, and keeps an integer value that
 * the buttons move by a fixed step between minValue and maxValue. setValue sets the range, step
 * and current value, and show creates the buttons. A click steps once and notifies the
 * AdjustProgressListener. With repeat on, holding a button keeps stepping every 100 ms and
 * notifies once after release. A button tagged -1 decreases the value; any other tag, or no tag,
 * increases it.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.ui.base.BaseGroupButton;
import com.torbedor.iReader.ui.extension.view.listener.AdjustProgressListener;

/**
 * 套用在设置里面的-包含一组图片按钮
 * 
 * 
 */
public class GroupSeekImageButton extends BaseGroupButton {
	private TextView titleView;
	private TextView valueView;
	AdjustProgressListener adjustListener;
	private boolean valueVisible;
	protected View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// 标记为-1的按钮减小数值，其余增大
			// Without repeat, only the click on release steps, once.
			if (repeat) {
				repeatAdjust(v, !Integer.valueOf(-1).equals(v.getTag()));
			}
			return false;
		}
	};
	int maxValue;
	int minValue;
	boolean repeat;
	int step = 1;
	/**
	 * Direction of the latest step, true for increase. stepAdjust and repeatAdjust write it, and
	 * the Handler reuses it.
	 */
	boolean zoom;

	int value;

	public GroupSeekImageButton(Context context) {
		this(context, null);
	}

	public GroupSeekImageButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Each message applies one more step in the last direction and then notifies.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			stepAdjust(zoom);
			notifyListener();
		}
	};

	public GroupSeekImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		selectedIndex = -1;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.default_group_compound_btn_value, this, true);

		titleView = (TextView) this.findViewById(R.id.setting_group_content_id);
		valueView = (TextView) this.findViewById(R.id.adjust_show_value_id);
		container = (LinearLayout) this.findViewById(R.id.setting_compound_layout);
		// Defaults: the value label shows and long presses repeat.
		valueVisible = true;
		repeat = true;
		container.removeAllViews();
	}

	/**
	 * 按钮按住时持续调整数值，松开后通知监听者
	 */
	private void repeatAdjust(final View view, boolean increase) {
		zoom = increase;
		if (view.isPressed()) {
			if (!zoom) {
				if (value > minValue) {
					value -= step;
				}
			} else if (value < maxValue) {
				value += step;
			}
			showValue(String.valueOf(value));
			postDelayed(new Runnable() {
				@Override
				public void run() {
					repeatAdjust(view, zoom);
				}
			}, 100);
		} else if (adjustListener != null) {
			notifyListener();
		}
	}

	/**
	 * 数值增大或减小一步
	 */
	private void stepAdjust(boolean increase) {
		zoom = increase;
		if (!zoom) {
			if (value > minValue) {
				value -= step;
			}
		} else if (value < maxValue) {
			value += step;
		}
		showValue(String.valueOf(value));
	}

	/**
	 * Does nothing after invisibleValue, so the label stays hidden.
	 */
	private void showValue(String num) {
		if (valueVisible) {
			valueView.setText(num);
			valueView.setVisibility(View.VISIBLE);
			valueView.invalidate();
		}

	}

	/**
	 * Tag -1, which show gives the first of several buttons, decreases the value; every other
	 * button increases it.
	 */
	protected OnClickListener clickListener2 = new OnClickListener() {
		@Override
		public void onClick(View v) {
			stepAdjust(!Integer.valueOf(-1).equals(v.getTag()));
			notifyListener();
		}
	};

	/**
	 * 通知监听者当前值
	 */
	final void notifyListener() {
		if (adjustListener != null) {
			adjustListener.adjustProgress(value, this);
		}
	}

	public void invisibleValue() {
		valueVisible = false;
		valueView.setVisibility(View.INVISIBLE);

	}

	public boolean isZoom() {
		return zoom;
	}

	/**
	 * 设置数值字体的颜色
	 * 
	 * @param color
	 */
	public void setCurrTextColor(int color) {

		valueView.setTextColor(color);
	}

	public void setIsRepeat(boolean isrepeat) {
		this.repeat = isrepeat;
	}

	public void setListener_AdjustProgress(AdjustProgressListener listener) {
		this.adjustListener = listener;
	}

	public void setTitleId(int id) {
		titleView.setText(id);
		titleView.setVisibility(View.VISIBLE);
	}

	/**
	 * @category 设置标题字体的颜色
	 * @param color
	 */
	public void setTitleTextColor(int color) {

		titleView.setTextColor(color);
	}

	/**
	 * Shows the new value without notifying the listener.
	 */
	public void setValue(int maxValue, int minValue, int step, int value) {
		this.maxValue = maxValue;
		this.minValue = minValue;
		this.value = value;
		this.step = step;

		showValue(String.valueOf(this.value));
	}

	/**
	 * Appends to the container without clearing it. A single button gets tag 0. With several, the
	 * first gets -1, the last gets 1 and the middle ones get none, and the first child then takes
	 * focus. For example, three ids give tags -1, none and 1, so only the first button decreases.
	 */
	public void show(int[] buttonIds) {
		if (buttonIds == null || buttonIds.length <= 0) {
			return;
		}

		int length = buttonIds.length;
		LinearLayout.LayoutParams layoutPar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutPar.weight = 1;
		layoutPar.gravity = Gravity.FILL_HORIZONTAL | Gravity.CLIP_HORIZONTAL;
		for (int i = 0; i < length; i++) {
			ImageButton_TH btn = new ImageButton_TH(getContext());
			btn.setSrcImageId(buttonIds[i]);
			if (length == 1) {
				/** 设置背景图片,第一个 */
				btn.setBackgroundId(R.drawable.btn_right_selector);
				btn.setTag(0);
			} else {
				if (i == length - 1) {
					/** 设置背景图片,最后一个 */
					btn.setBackgroundId(R.drawable.btn_right_selector);
					btn.setTag(1);
				} else if (i == 0) {
					/** 设置背景图片,第一个 */
					btn.setBackgroundId(R.drawable.btn_left_selector);
					btn.setTag(-1);
				}
			}
			btn.setOnClickListener(clickListener2);
			btn.setOnLongClickListener(longClickListener);
			container.addView(btn, layoutPar);

		}
		if (container.getChildCount() > 0) {
			View btn = container.getChildAt(0);
			btn.requestFocus();
		}
	}

	/**
	 * Clears the container first and sets no tags, so every button made here increases the value.
	 */
	public void show(int[] buttonIds, boolean isTurn) {
		container.removeAllViews();
		if (buttonIds == null || buttonIds.length <= 0) {
			return;
		}

		int length = buttonIds.length;
		LinearLayout.LayoutParams layoutPar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutPar.weight = 1;
		layoutPar.gravity = Gravity.FILL_HORIZONTAL | Gravity.CLIP_HORIZONTAL;
		for (int i = 0; i < length; i++) {
			ImageButton_TH btn = new ImageButton_TH(getContext());
			btn.setSrcImageId(buttonIds[i]);
			btn.setOnClickListener(clickListener2);
			btn.setOnLongClickListener(longClickListener);
			container.addView(btn, layoutPar);

		}
	}
}
