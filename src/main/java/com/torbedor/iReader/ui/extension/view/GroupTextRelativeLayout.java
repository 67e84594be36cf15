/*
 * Settings row with a title and a current-value text, inflated from a layout and set up from
 * styled attributes. Subclasses such as GroupTextByNext reach the value through the protected
 * valueView.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.vellelor.iReader.attrs.AttrIds;
import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.BitmapCache;

/**
 * 套用设置界面-设置
 * 
 */
public class GroupTextRelativeLayout extends ThemeRelativeLayout {

	private TextView titleView;
	protected TextView valueView;

	public GroupTextRelativeLayout(Context context) {
		this(context, null, 0);
	}

	public GroupTextRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GroupTextRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.default_group_textvalue, this, true);

		titleView = (TextView) this.findViewById(R.id.setting_soft_title_id);
		valueView = (TextView) this.findViewById(R.id.setting_soft_curr_id);

		// The title from index 2 and the background from index 4 are each used only when nonzero.
		TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.sevenAttrIds, defStyle, 0);
		int resourceId = a.getResourceId(4, 0);
		int textId = a.getResourceId(2, 0);
		if (textId != 0) {
			titleView.setText(textId);
		}
		if (resourceId != 0) {
			this.setBackgroundResourceId(resourceId);
		}
		a.recycle();
		// Focusable, so the row can be selected with keys; the selector background is set after
		// any attribute background.
		this.setFocusable(true);
		setBackgroundResource(R.drawable.zeng_bookshelf_bookitem_selector);
	}
	
	public void setCurrTextSize(int size){
		valueView.setTextSize(size);
	}
	public void setCurrValue(int id) {
		valueView.setText(id);
	}

	public void setCurrValue(String value) {
		valueView.setText(value);
	}

	/**
	 * Writes the same label as setCurrValue.
	 */
	public void setDefaultValue(String defalut) {
		valueView.setText(defalut);
	}

	/**
	 * @category 设置标题图片
	 * @param resId
	 *            资源图片
	 */
	public void setIcon(int resId) {
		// Loads the bitmap through BitmapCache and sizes the drawable to it, as
		// setCompoundDrawables requires. It then puts the drawable to the left of the title and
		// clears the title's padding.
		if (titleView != null) {
			Bitmap icon = BitmapCache.getInstance().getBitmap(resId, null);
			Drawable d = new BitmapDrawable(icon);
			d.setBounds(0, 0, icon.getWidth(), icon.getHeight());
			titleView.setCompoundDrawables(d, null, null, null);
			titleView.setPadding(0, 0, 0, 0);
			
		}
	}

	public void setShowTitle(int titleId) {
		titleView.setText(titleId);
	}
	
	public void setTitleTextSize(int titleSize){
		titleView.setTextSize(titleSize);
	}

}
