/*
 * Adapts a list of contents entries into rows for the reader's chapter list. Each row shows the
 * entry's title, is indented by the entry's level, and is highlighted when its key matches the
 * entry currently being read. The adapter keeps the caller's list rather than a copy, so remove
 * and clear change that list directly. The caller calls refresh afterwards to redraw.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.catalog.CatalogItem;
import com.torbedor.iReader.read.highlight.ReadBaseAdapter;

import java.util.ArrayList;

/**
 * The rows of a contents tree (type 1): the visible entries, each indented by its level, the
 * current one marked by its key.
 */
public class BookChapterAdapter extends ReadBaseAdapter
{
	/**
	 * The entry currently being read. It is matched by key, so any entry with an equal key is
	 * marked even if it is a different object.
	 */
	protected CatalogItem current;

	/**
	 * The visible list is stored as given, not copied, so changes made here and by the caller
	 * affect the same list.
	 */
	public BookChapterAdapter(Context ctx, ArrayList visible, CatalogItem current)
	{
		context = ctx;
		inflater = LayoutInflater.from(context);
		items = visible;
		this.current = current;
		mType = 1;
	}

	@Override
	public void remove(Object object)
	{
		// The list changes without notifying the view, so refresh must follow before the rows
		// redraw.
		items.remove(object);
	}

	@Override
	public void clear()
	{
		items.clear();
	}

	public void refresh()
	{
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// A null list counts as empty, giving no rows.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position)
	{
		// A position past the end gives null, and getView then leaves that row as it is.
		if (items != null && items.size() > position)
			return (CatalogItem) items.get(position);
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled row is reused as it is, and every field below is set again so no value is
		// left over from the previous entry.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.pop_read_chap_item, null);
		TextView title = (TextView) convertView.findViewById(R.id.item_content_id);
		ImageView point = (ImageView) convertView.findViewById(R.id.point_one);
		CatalogItem item = (CatalogItem) getItem(position);
		if (item != null)
		{
			title.setText(item.title);
			// Indentation is 20 pixels per level, so a level 2 entry gets 40 pixels of left
			// padding.
			convertView.setPadding(item.level * 20, 0, 0, 0);
			// Nothing is selected when there is no current entry or its key is null.
			boolean selected = current != null && current.getKey() != null && current.getKey().equals(item.getKey());
			point.setImageResource(selected ? R.drawable.point_one_s : R.drawable.point_one);
			title.setTextColor(AppContext.getResources().getColor(selected ? R.color.list_item_color_font_select : R.color.list_item_color));
		}
		return convertView;
	}
}
