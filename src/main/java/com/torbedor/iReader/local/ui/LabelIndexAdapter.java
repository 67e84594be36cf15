/*
 * Feeds the fast-index column with a fixed set of 28 labels: a first label, then A to Z, then "#".
 * For each label, getView asks the file list adapter whether a folder-type row (type -1) carries
 * that label. Matching labels get a highlight colour; the others get the label_f_n_bg background.
 */
package com.torbedor.iReader.local.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.bookshelf.item.BookItem2;
import com.torbedor.iReader.local.cache.FileListAdapter;
import com.torbedor.iReader.util.DisplayUtil;

import java.util.ArrayList;

public final class LabelIndexAdapter extends BaseAdapter {

	private static final String[] indexLabels = new String[] { "\u6587\u4ef6\u5939", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private Context context;
	private FileListAdapter bookAdapter;

	public LabelIndexAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Linear, case-insensitive search over the file adapter's items, matching only folder rows
	 * (type -1). Returns the row index, or -1 when no adapter is set, it is empty, or nothing
	 * matches. For example, "a" finds a folder row labelled "A".
	 */
	public final int indexOfLabel(String label) {
		if (bookAdapter != null && bookAdapter.getCount() > 0) {
			ArrayList items = bookAdapter.getItems();
			for (int i = 0; i < items.size(); i++)
				if (((BookItem2) items.get(i)).label.equalsIgnoreCase(label) && -1 == (((BookItem2) items.get(i)).type))
					return i;
			return -1;
		} else {
			return -1;
		}
	}

	public final void setBookAdapter(FileListAdapter bookAdapter) {
		this.bookAdapter = bookAdapter;
	}

	@Override
	public final int getCount() {
		return indexLabels.length;
	}

	@Override
	public final Object getItem(int position) {
		return indexLabels[position];
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		TextView text;
		View v;

		// Recycled views keep their TextView in the tag, which is set at the end of this method.
		if (convertView == null) {
			text = new TextView(context);
			v = text;
		} else {
			v = convertView;
			text = (TextView) convertView.getTag();
		}

		String label = indexLabels[position];

		// The first label is drawn at size 15 and every letter at size 25.
		if (label.equals(indexLabels[0]))
			text.setTextSize(15.0F);
		else
			text.setTextSize(25.0F);
		text.setText(label);
		text.setGravity(Gravity.CENTER);

		v.setBackgroundResource(R.drawable.local_fast_item_s);
		text.setTextColor(0xffb8b8b8);

		// The label's position decides the style: found labels take the label_f_s colour, and
		// labels without a folder row take the label_f_n_bg background.
		int labelPos = indexOfLabel(label);
		if (labelPos >= 0) {
			text.setClickable(false);
			text.setTextColor(AppContext.getContext().getColor(R.color.label_f_s));
		} else {
			v.setClickable(true);
			v.setBackgroundResource(R.color.label_f_n_bg);
		}

		text.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);

		text.setHeight(DisplayUtil.dipToPixel(context, 60));
		text.setWidth(DisplayUtil.dipToPixel(context, 50));

		v.setTag(text);
		return v;
	}
}
