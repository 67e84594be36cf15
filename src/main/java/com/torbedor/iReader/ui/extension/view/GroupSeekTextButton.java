/*
 * A GroupSeekImageButton whose buttons are text buttons built from a string-array resource. They
 * share the parent's click and long-click listeners, its repeat and notification behaviour, and
 * its tag-based direction rule.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;

/**
 * 一组文字按钮
 * 
 */
public class GroupSeekTextButton extends GroupSeekImageButton {

	public GroupSeekTextButton(Context context) {
		super(context);
	}

	public GroupSeekTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GroupSeekTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * 显示数据
	 * 
	 * @param id
	 *            资源ID
	 * @param color
	 *            文字颜色的资源ID
	 */
	public void showText(int id, int color) {
		container.removeAllViews();
		String[] ids = getContext().getResources().getStringArray(id);
		if (ids == null || ids.length <= 0) {
			return;
		}
		
		int length = ids.length;
		LinearLayout.LayoutParams layoutPar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutPar.weight = 1;
		layoutPar.gravity = Gravity.FILL_HORIZONTAL | Gravity.CLIP_HORIZONTAL;
		for (int i = 0; i < length; i++) {
			CompoundButton_EX btn = new CompoundButton_EX(getContext());
			btn.setText(ids[i]);
			btn.setTextColor(AppContext.skinBase.getColor(color));
			btn.setGravity(Gravity.CENTER);
			if (length == 1) {
				/** 设置背景图片,第一个 */
				btn.setBackgroundResourceId(R.drawable.btn_right_selector);
				btn.setTag(0);
			} else {
				if (i == length - 1) {
					/** 设置背景图片,最后一个 */
					btn.setBackgroundResourceId(R.drawable.btn_right_selector);
					btn.setTag(1);
				} else if (i == 0) {
					/** 设置背景图片,第一个 */
					btn.setBackgroundResourceId(R.drawable.btn_left_selector);
					btn.setTag(-1);
				}
			}
			btn.setOnClickListener(clickListener2);
			btn.setOnLongClickListener(longClickListener);
			btn.setFocusable(true);
			container.addView(btn, layoutPar);

		}
		
		String msg = "GroupSeekTextButton:" + container.getChildCount();
		int num = container.getChildCount();

	}
}
