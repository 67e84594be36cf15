/*
 * Wraps a PopSeekBar with a title row, a value label and left and right image buttons, and maps
 * the bar's zero-based progress onto a range set by setDefaultValue and scaled by unit. Dragging,
 * button clicks, long presses and D-pad keys all move the progress. Each path ends by passing
 * getValue() to the ListenerGroupSeekBar, while each progress change only redraws the label. Key
 * paths post their notification for later, so it reads the progress after the bar has applied the
 * key.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vellelor.iReader.attrs.AttrIds;
import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;

/**
 * SeekBar组合控件<br>
 * 控制项的时候使用
 */
public class GroupSeekBarLayout extends ThemeRelativeLayout {

	/**
	 * @category 设置监听事件
	 * 
	 */
	public interface ListenerGroupSeekBar {
		/**
		 * 进度调整后调用
		 * 
		 * @param value
		 *            当前值
		 * @param layout
		 *            发生变化的控件
		 */
		void delayDo(int value, GroupSeekBarLayout layout);

	}

	/**
	 * @category 刻度之间的差从代表值
	 */
	protected int unit = 1;

	private final int maxPercent = 10000;
	/**
	 * When true, setValue shows a percentage of the maximum and getPercent divides by maxPercent;
	 * otherwise getPercent returns 0.
	 */
	private boolean showPercent = false;

	/**
	 * Bounds are in steps: the bar's max is maxValue - minValue, and getValue multiplies by unit.
	 */
	protected int maxValue;
	protected int minValue;
	/**
	 * Turns on the one-second follow-up notification for a held arrow key, and slows button repeat
	 * from 1 ms to 100 ms per step.
	 */
	boolean repeat;
	PopSeekBar seekBar;
	private RelativeLayout titleLayout;
	TextView valueView;
	ImageView leftButton;// 左移
	private ImageView rightButton;// 右移
	private TextView titleView;

	ListenerGroupSeekBar seekChangeListener;

	public GroupSeekBarLayout(Context context) {
		this(context, null);
	}

	public GroupSeekBarLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GroupSeekBarLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		showPercent = false;
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.base_group_seek_bar, this, true);
		titleLayout = (RelativeLayout) this.findViewById(R.id.box_seek_bar_title_lay);
		titleView = (TextView) this.findViewById(R.id.box_seek_bar_title);
		valueView = (TextView) this.findViewById(R.id.box_seek_bar_value);
		leftButton = (ImageView) this.findViewById(R.id.seek_btn_l);
		rightButton = (ImageView) this.findViewById(R.id.seek_btn_r);
		seekBar = (PopSeekBar) this.findViewById(R.id.box_seek_bar);

		// Attribute indexes as used here: 4 is the background, 2 the title string, 3 the value
		// text, 1 the title-row flag, and 5 and 6 the button backgrounds.
		TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.sevenAttrIds, defStyle, 0);
		int resourceId = a.getResourceId(4, 0);
		int stringTitle = a.getResourceId(2, 0);
		String stringValue = a.getString(3);
		boolean isTitle = a.getBoolean(1, false);
		int btnLeftId = a.getResourceId(5, 0);
		int btnRightId = a.getResourceId(6, 0);
		leftButton.setBackgroundResource(btnLeftId);
		rightButton.setBackgroundResource(btnRightId);
		if (!isTitle) {
			titleLayout.setVisibility(View.GONE);
		} else {
			titleView.setText(stringTitle);
			valueView.setText(stringValue);
		}

		// With the initial minValue 0 and unit 1, this sets progress 0 and the label "0".
		setValue(0);
		seekBar.setOnSeekBarChangeListener(seekBarListener);
		// Returning false leaves the key to the SeekBar's own handling, so the notification posted
		// here reads the progress after the bar has moved. With repeat on, the first key-down also
		// queues message 0. That gives one more notification about a second later, unless key-up
		// removes it first.
		seekBar.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
					if (repeat && event.getRepeatCount() == 0) {
						handler.sendEmptyMessageDelayed(0, 1000);
					}

					changeValueBykeydown();
				}

				if ((event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)) {
					handler.removeMessages(0);
				}

				return false;
			}
		});
		leftButton.setOnLongClickListener(longClickListener);
		rightButton.setOnLongClickListener(longClickListener);
		leftButton.setOnClickListener(clickListener);
		rightButton.setOnClickListener(clickListener);
		a.recycle();
		setBackgroundResourceId(resourceId);
		titleView.setTextColor(AppContext.skinBase.getColor(R.color.menu__color__content));
		valueView.setTextColor(AppContext.skinBase.getColor(R.color.menu__color__content));
		repeat = false;

	}

	/**
	 * Notifies once, when a drag ends. Progress changes, including setProgress called from code,
	 * only refresh the label.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (seekChangeListener != null) {
				seekChangeListener.delayDo(getValue(), GroupSeekBarLayout.this);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			refreshValueText();
		}
	};

	/**
	 * 显示数值时按当前进度刷新显示
	 */
	private void refreshValueText() {
		// A round trip through setValue keeps the progress: progress 3, min 10 and unit 5 give 65,
		// and setValue(65) sets progress 65 / 5 - 10 = 3.
		if (valueView.getVisibility() == View.VISIBLE) {
			setValue(getValue());
		}
	}

	/**
	 * 按钮按住时持续调整进度，松开后通知监听者
	 */
	private void repeatStep(final View view, final boolean increase) {
		int progress = seekBar.getProgress();
		if (view.isPressed()) {
			if (!increase) {
				if (progress > 0) {
					progress--;
				}
			} else if (progress < seekBar.getMax()) {
				progress++;
			}
			seekBar.setProgress(progress);
			postDelayed(new Runnable() {
				@Override
				public void run() {
					repeatStep(view, increase);
				}
			}, repeat ? 100 : 1);
		} else if (seekChangeListener != null) {
			seekChangeListener.delayDo(getValue(), this);
		}
	}

	/**
	 * 进度前进或后退一格
	 */
	private void stepProgress(boolean increase) {
		int progress = seekBar.getProgress();
		if (!increase) {
			if (seekBar.getProgress() > 0) {
				progress--;
			}
		} else {
			progress++;
		}
		seekBar.setProgress(progress);
	}

	/**
	 * Waits 80 ms, then posts the notification with no further delay.
	 */
	public void changeValueBykeydown() {
		GroupSeekBarLayout.this.postDelayed(new Runnable() {
			@Override
			public void run() {
				changeValueBykeydown(0);
			}
		}, 80);
	}

	public void changeValueBykeydown(int timeInterval) {
		GroupSeekBarLayout.this.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (seekChangeListener != null) {
					seekChangeListener.delayDo(getValue(), GroupSeekBarLayout.this);
				}
				refreshValueText();
			}
		}, timeInterval);

	}

	/**
	 * Message 0, queued by a held arrow key, notifies once more after another 100 ms.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			changeValueBykeydown(100);
		}
	};

	public float getPercent() {
		return showPercent ? getValue() / (float) maxPercent : 0;
	}

	/**
	 * 得到当前进度条的值
	 */
	public int getValue() {
		// Progress 3 with minValue 10 and unit 5 gives (3 + 10) * 5 = 65.
		return (seekBar.getProgress() + minValue) * unit;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 设置进度条监听事件
	 */
	public void setBarOnKeyListener() {
		seekBar.setFocusable(true);
		seekBar.requestFocus();
		seekBar.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					changeValueBykeydown();
				}
				if ((event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)) {
					handler.removeMessages(0);
				}
				return false;
			}
		});

	}

	/**
	 * 设置进度条的默认值
	 */
	public void setDefaultValue(int maxValue, int minValue, int unit) {
		this.maxValue = maxValue;
		this.minValue = minValue;
		this.unit = unit;
		seekBar.setMax(this.maxValue - this.minValue);
	}

	public void setIsRepeat(boolean isrepeat) {
		this.repeat = isrepeat;
	}

	/**
	 * 设置SeekBar是否可用
	 * 
	 * @param isClick
	 *            可用
	 */
	public void setSeekBarClickable(boolean isClick) {
		seekBar.setClickable(isClick);
		seekBar.setEnabled(isClick);
		leftButton.setClickable(isClick);
		rightButton.setClickable(isClick);
		rightButton.setEnabled(isClick);
		leftButton.setEnabled(isClick);
		seekBar.setFocusable(true);
	}

	public void setSeekChangeListener(ListenerGroupSeekBar seekChangeListener) {
		this.seekChangeListener = seekChangeListener;
	}

	/**
	 * The right button steps up and any other view steps down; each click notifies at once.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			stepProgress(v.getId() == R.id.seek_btn_r);
			if (seekChangeListener != null) {
				seekChangeListener.delayDo(getValue(), GroupSeekBarLayout.this);
			}
		}
	};
	private OnLongClickListener longClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			repeatStep(v, v.getId() == R.id.seek_btn_r);
			return false;
		}
	};

	public void setShowPercent(boolean show) {
		showPercent = show;
	}

	/**
	 * @category 设置标题
	 * @param title
	 */
	public void setTitle(String title) {
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(title);
	}

	/**
	 * 给SeekBar设置默认值
	 * 
	 * @param value
	 *            当前值（以1为单位）
	 */
	public void setValue(int value) {
		// Integer division drops any remainder below one unit: with unit 5, 67 maps to step 13.
		int val = value / unit;
		if(val < minValue){
			val = maxValue;
		}
		seekBar.setProgress(val - minValue);
		if (showPercent) {
			// Hundredths of a percent of maxValue * unit: maxValue 200, unit 1 and value 50 give
			// 2500, shown as "25.00%". Hundredths below 10 get a leading zero, so 507 shows as
			// "5.07%".
			int percent = getValue() * maxPercent / (maxValue * unit);
			int whole = percent / 100;
			int hundredths = percent % 100;

			String hundredthsText = String.valueOf(hundredths);
			if (hundredths < 10) {
				hundredthsText = "0" + hundredths;
			}
			valueView.setText(whole + "." + hundredthsText + "%");
		} else {
			valueView.setText(String.valueOf(getValue()));
		}
	}
}
