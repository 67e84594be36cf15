/*
 * Settings row that opens another screen: it reuses GroupTextRelativeLayout's title and value, and
 * turns a tap on the row into an OnPopListener callback that receives the row itself. It can also
 * put an image after the value text.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.app.BitmapCache;

/***
 * 显示一个可以点击的到另外一个设置界面
 * 
 */
public class GroupTextByNext extends GroupTextRelativeLayout {

	/**
	 * 点击时的回调
	 */
	public interface OnPopListener {
		void onPop(GroupTextByNext item);
	}

	GroupTextByNext.OnPopListener popListener;
	/**
	 * Each constructor registers this listener; a later setOnClickListener on the row would
	 * replace it and stop the callback.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (popListener != null) {
				popListener.onPop(GroupTextByNext.this);
			}
		}
	};

	public GroupTextByNext(Context context) {
		super(context);
		this.setOnClickListener(clickListener);
	}

	public GroupTextByNext(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnClickListener(clickListener);
	}

	public GroupTextByNext(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setOnClickListener(clickListener);
	}

	/**
	 * 去掉显示内容后面的图标
	 */
	public void disableIconRight() {
		if (valueView != null) {
			valueView.setCompoundDrawables(null, null, null, null);
			invalidate();
		}
	}

	/**
	 * 在显示内容后面添加一个图标
	 * 
	 * @param resId
	 *            资源图片
	 */
	public void enableIconRight(int resId) {
		// Bounds are set to the bitmap's size because setCompoundDrawables uses them as given; the
		// icon goes to the right of the value.
		if (valueView != null) {
			Bitmap bitmap = BitmapCache.getInstance().getBitmap(resId, null);
			Drawable d = new BitmapDrawable(bitmap);
			d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
			valueView.setCompoundDrawables(null, null, d, null);
			invalidate();
		}
	}

	public void setOnPopListener(OnPopListener listener) {
		this.popListener = listener;
	}

}
