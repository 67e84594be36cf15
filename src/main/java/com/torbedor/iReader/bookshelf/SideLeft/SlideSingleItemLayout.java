/*
 * Row for a group holding one item: it inflates slide_line_item with an icon, a title and an
 * introduction text, adds the corner badge, and tags the view with its SlideItem and the shared
 * click listener. setItems then gives the whole row a selector background and makes it focusable,
 * and applyIntroColor recolors the introduction text.
 */
package com.torbedor.iReader.bookshelf.SideLeft;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellelor.iReader.keyboard.R;

import java.util.LinkedList;

public final class SlideSingleItemLayout extends AbsSlideLinearLayout {

	/**
	 * Holds the introduction view of the most recently inflated item; null until populateItems
	 * builds one.
	 */
	private TextView introView;
	/**
	 * Constructor of <code>SlideSingleItemLayout</code>.
	 * 
	 * @param context
	 */
	public SlideSingleItemLayout(Context context) {
		super(context);
	}

	/**
	 * Populate items.
	 */
	@Override
	protected final void populateItems() {
		View tmp = null;
		FrameLayout itemContainer = null;
		TextView title = null;
		ImageView icon = null;
		if (items != null && !items.isEmpty()) {
			int size = items.size();
			SlideItem item = null;

			// The loop accepts any count, though SlideScrollView only passes one-item lists here.
			for (int i = 0; i < size; i++) {
				item = (SlideItem) items.get(i);

				itemContainer = (FrameLayout) inflater.inflate(
						R.layout.slide_line_item, null);
				this.setOrientation(HORIZONTAL);
				itemParams.weight = 1.0f;

				title = (TextView) itemContainer
						.findViewById(R.id.slide_op_title);
				introView = (TextView) itemContainer
						.findViewById(R.id.slide_op_introduce);
				icon = (ImageView) itemContainer.findViewById(R.id.icon);
				icon.setImageBitmap(loadBitmap(item.icon));
				title.setText(item.title);
				// The introduction text comes from item.introduce and is kept reachable through
				// introView for later recoloring.
				introView.setText(item.introduce);

				addCornerBadge(itemContainer, item);

				itemContainer.setBackgroundResource(R.drawable.default_line_bg_plus_selector);

				itemContainer.setTag(item);
				itemContainer.setOnClickListener(itemClickListener);

				itemContainer.setFocusable(true);

				// Keep tmp states.
				tmp = itemContainer;
				addView(tmp, itemParams);
			}
		}
	}

	@Override
	public final void setItems(LinkedList items) {
		super.setItems(items);
		// Set after populating, so this background covers the whole row rather than a single item.
		setBackgroundResource(R.drawable.zeng_bookshelf_bookitem_selector);
		setFocusable(true);
	}
	
	public final void applyIntroColor(){
	    // Does nothing when no item was built, for example after an empty list.
	    if (introView != null) {
            introView.setTextColor(getResources().getColor(R.color.general__color__value));
        }
	}
}
