/*
 * Settings row with a title and arrow layout; the title comes from the styled attributes or from
 * the setShwoTitle overloads.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.vellelor.iReader.attrs.AttrIds;
import com.vellelor.iReader.keyboard.R;

/***
 * 控制项套用
 * 
 * 带一个显示箭头
 * 
 */
public class GroupSingleRelativeLayout extends ThemeRelativeLayout {

	private TextView titleView;

	public GroupSingleRelativeLayout(Context context) {
		this(context, null, 0);
	}

	public GroupSingleRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GroupSingleRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.default_group_single_arrow, this, true);
		titleView = (TextView) this.findViewById(R.id.setting_group_content_id);

		// Index 2 is the title string, used only when set; index 4 is the background, passed on
		// even when it is 0.
		TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.sevenAttrIds, defStyle, 0);
		int resourceId = a.getResourceId(4, 0);
		int stringId = a.getResourceId(2, 0);
		if (stringId != 0) {
			titleView.setText(stringId);
		}
		this.setBackgroundResourceId(resourceId);
		a.recycle();

	}

	public void setShwoTitle(int id) {
		titleView.setText(id);

	}

	public void setShwoTitle(String title) {
		titleView.setText(title);
	}
}
