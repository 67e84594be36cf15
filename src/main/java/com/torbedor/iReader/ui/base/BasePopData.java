/*
 * Abstract pop-up that holds a MenuBaseAdapter and a PopMenuListener. Subclasses fill the pop-up
 * from the adapter in bindItems and mark the current item in bindSelection.
 */
package com.torbedor.iReader.ui.base;

import android.content.Context;
import android.util.AttributeSet;

import com.torbedor.iReader.ui.extension.pop.gallery.MenuBaseAdapter;
import com.torbedor.iReader.ui.extension.pop.gallery.PopMenuListener;

/**
 * A pop-up built from the items of a MenuBaseAdapter; a click on an item goes to its
 * PopMenuListener. setAdapter and setItemClickListener come before setActivity, which builds it.
 */
public abstract class BasePopData extends BasePop {
	protected MenuBaseAdapter dataAdapter;
	/**
	 * Public, so other classes can read or replace the listener directly.
	 */
	public PopMenuListener menuListener;

	public BasePopData(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BasePopData(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void setAdapter(MenuBaseAdapter adapter) {
		// The adapter is only stored; this call binds no items.
		this.dataAdapter = adapter;
	}

	public final void setItemClickListener(PopMenuListener listener) {
		this.menuListener = listener;
	}

	protected abstract void bindItems();

	protected abstract void bindSelection();
}
