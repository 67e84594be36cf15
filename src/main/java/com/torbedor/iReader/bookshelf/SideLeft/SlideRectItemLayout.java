/*
 * Horizontal row of rectangular items: for each SlideItem it inflates slide_rect_item, fills the
 * icon and title, adds the corner badge, tags the view with its item, attaches the shared click
 * listener and adds it with equal weight. setItems also makes the row focusable so it can pass
 * focus on to its first item.
 */
package com.torbedor.iReader.bookshelf.SideLeft;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellelor.iReader.keyboard.R;

import java.util.LinkedList;

public final class SlideRectItemLayout extends AbsSlideLinearLayout {
	/**
	 * Constructor of <code>SlideRectItemLayout</code>.
	 * 
	 * @param context
	 */
	public SlideRectItemLayout(Context context) {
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
		// A null or empty list adds no views.
		if (items != null && !items.isEmpty()) {
			int size = items.size();
			SlideItem item = null;

			for (int i = 0; i < size; i++) {
				item = (SlideItem) items.get(i);

				itemContainer = (FrameLayout) inflater.inflate(
						R.layout.slide_rect_item, null);
				setOrientation(HORIZONTAL);
				// A weight of 1 on the shared params splits the width evenly, so three items each
				// get a third.
				itemParams.weight = 1.0f;

				icon = (ImageView) itemContainer.findViewById(R.id.icon);
				title = (TextView) itemContainer.findViewById(R.id.rect_content);
				icon.setImageBitmap(loadBitmap(item.icon));
				title.setText(item.title);

				addCornerBadge(itemContainer, item);

				itemContainer
						.setBackgroundResource(R.drawable.default_line_bg_left_selector);

				if (i == size - 1) {
					itemContainer
							.setBackgroundResource(R.drawable.default_line_bg_plus_selector);
				}

				// The last background call wins, so this selector is what each item finally shows.
				itemContainer.setBackgroundResource(R.drawable.zeng_bookshelf_bookitem_selector);
				itemContainer.setFocusable(true);
				// Set tag and click listener.
				itemContainer.setTag(item);
				itemContainer.setOnClickListener(itemClickListener);

				// Keep tmp states.
				tmp = itemContainer;
				addView(tmp, itemParams);
			}
		}
	}

	@Override
	public final void setItems(LinkedList items) {
		super.setItems(items);
		setFocusable(true);
	}
}
