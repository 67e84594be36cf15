/*
 * Base horizontal row for the left slide bar: a subclass builds one view per SlideItem in
 * populateItems, and this class supplies the shared click handler, the optional corner badge and
 * D-pad center selection of the focused child. setItems must run first, because it creates the
 * inflater and the itemParams that populateItems and addCornerBadge use. Both a click and a center
 * key press mark the item's title read in SlideStore, pass the item to the listener and then drop
 * focus from the row.
 */
package com.torbedor.iReader.bookshelf.SideLeft;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torbedor.iReader.config.SideBarManager;
import com.torbedor.iReader.config.SlideStore;
import com.torbedor.iReader.util.DisplayUtil;

import java.util.LinkedList;

/**
 * 左侧滑动栏横向显示的item(单个且非矩形),与横向显示的矩形item的基类
 */
/**
 * Abstract LinearLayout of item on sliding side bar.
 * 
 */
public abstract class AbsSlideLinearLayout extends LinearLayout {

	/**
	 * May stay null; selection then only marks the item read and the row keeps its focus.
	 */
	protected SlideActionListener actionListener;

	/**
	 * Raw list whose elements are cast to SlideItem; it is assigned only through setItems.
	 */
	protected LinkedList items;

	protected LayoutInflater inflater;
	protected LinearLayout.LayoutParams itemParams;

	/**
	 * Shared by every item view, so each view's tag must be the SlideItem it shows or the cast
	 * fails.
	 */
	protected View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SlideItem item = (SlideItem) v.getTag();
			SlideStore.getInstance().markRead(item.title);
			if (actionListener != null) {
				actionListener.onItemSelected(item);
				// Focus is dropped only when a listener received the item.
				setFocusable(false);
			}
		}

	};

	/**
	 * Constructor of <code>AbsSlideLinearLayout</code>.
	 * 
	 * @param context
	 */
	public AbsSlideLinearLayout(Context context) {
		super(context);
	}

	protected static Bitmap loadBitmap(String name) {
		return SideBarManager.getInstance().loadBitmap(name);
	}

	/**
	 * Populate item.
	 */
	protected abstract void populateItems();

	/**
	 * 在每个item的右上角添加红点
	 * 
	 * @param itemContainer
	 * @param item
	 */
	protected final void addCornerBadge(FrameLayout itemContainer, SlideItem item) {
		// Items whose badgeIcon is null or empty get no badge at all.
		if (item.badgeIcon == null || item.badgeIcon.equals(""))
			return;

		// The badge is added only while SlideStore reports the title as shown.
		boolean isShow = SlideStore.getInstance().isShown(item.title);
		if (isShow) {
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			FrameLayout layout = new FrameLayout(getContext());
			layout.setId(123456789);
			ImageView badgeImage = new ImageView(getContext());
			layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
			badgeImage.setImageBitmap(loadBitmap(item.badgeIcon));
			layout.addView(badgeImage, layoutParams);
			layoutParams.rightMargin = DisplayUtil.dipToPixel(getContext(), 25);
			// Relies on itemParams, so this method can only run after setItems.
			itemContainer.addView(layout, itemParams);
		}
	}

	/**
	 * @param al
	 *            Action listener.
	 */
	public final void setActionListener(SlideActionListener al) {
		actionListener = al;
	}

	/**
	 * @param items
	 *            Set items data.
	 */
	public void setItems(LinkedList items) {
		this.items = items;
		// One params object is shared by every child of this row; subclasses set its weight.
		this.itemParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
		inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Called last, once the inflater and itemParams it depends on exist.
		populateItems();
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		// Hands focus to the first item so D-pad input lands on an item rather than on the row
		// itself.
		if (gainFocus && getChildCount() > 0) {
			getChildAt(0).requestFocus();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the center key is handled here; the child that holds focus is found and its tag is
		// read as its SlideItem.
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			if (getChildCount() > 0) {
				for (int i = 0; i < getChildCount(); i++) {
					View vChild = getChildAt(i);
					String s = "AbsSlideLinearLayout =====" + vChild.isFocused();
					if (vChild.isFocused()) {
						SlideItem item = (SlideItem) vChild.getTag();
						SlideStore.getInstance().markRead(item.title);
						if (actionListener != null) {
							actionListener.onItemSelected(item);
							setFocusable(false);
							// The key is consumed only when a listener exists; otherwise it falls
							// through to the default handling.
							return true;
						}
					}
				}
			}
		}

		return super.onKeyDown(keyCode, event);
	}

}
