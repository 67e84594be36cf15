/*
 * Status cell built on a plain LinearLayout: it inflates an icon, text, a status Button and an
 * arrow, stacks them vertically and exposes a setter for each. setButton places a cached bitmap
 * above or below the button text and stores an arbitrary tag on the button. recycle clears the
 * icon background and the button drawables.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReader.attrs.AttrIds;
import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.BitmapCache;

/**
 * 每个cell自带button
 * 
 */
public class GroupStatusRelativeLayout_EX extends LinearLayout {
	private ImageView arrowView;
	private android.widget.Button statusButton;
	private ImageView iconView;
	private TextView textView;
	private LayoutInflater inflater;

	public GroupStatusRelativeLayout_EX(Context context) {
		super(context);
		init(context, null);
	}

	public GroupStatusRelativeLayout_EX(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.default_group_status, this, true);

		// No default style is applied; the background from index 4 is set only when it is nonzero.
		TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.sevenAttrIds, 0, 0);
		int resourceId = a.getResourceId(4, 0);
		if (resourceId != 0) {
			setBackgroundResource(resourceId);
		}
		iconView = (ImageView) findViewById(R.id.icon);
		textView = (TextView) findViewById(R.id.text);
		statusButton = (android.widget.Button) findViewById(R.id.status);
		arrowView = (ImageView) findViewById(R.id.arrow);
		setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * Returns the arrow view, not the icon.
	 */
	public ImageView getImageView() {
		return arrowView;
	}

	public android.widget.Button getStatusButton() {
		return statusButton;
	}

	/**
	 * 回收
	 */
	public void recycle() {
		iconView.setBackgroundDrawable(null);
		statusButton.setCompoundDrawables(null, null, null, null);
	}

	/**
	 * 设置可用
	 * 
	 * @param isEnable
	 */
	public void setBtnEnabled(boolean isEnable) {
		statusButton.setEnabled(isEnable);
	}

	/*
	 * position:Gravity.TOP或Gravity.BOTTOM
	 */
	public void setButton(int position, int resId, String text, Object object) {
		if (resId != 0) {
			Bitmap bitmap = BitmapCache.getInstance().getBitmap(resId, null);
			BitmapDrawable d = new BitmapDrawable(bitmap);
			d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
			switch (position) {
			case Gravity.TOP:// 图片在上面文字在下面
				statusButton.setCompoundDrawables(null, d, null, null);
				break;
			case Gravity.BOTTOM:// 图片在下面文字在上面
				statusButton.setCompoundDrawables(null, null, null, d);
				break;
			}
		}
		statusButton.setTag(object);
		statusButton.setText(text);
	}

	public void setButtonText(String text) {
		statusButton.setText(text);
	}

	public void setIcon(int alignment, int resId) {
		iconView.setBackgroundResource(resId);
	}

	public void setOnButtonClickListener(View.OnClickListener listener) {
		statusButton.setOnClickListener(listener);
	}

	public void setText(String text) {
		textView.setText(text);
	}

}
