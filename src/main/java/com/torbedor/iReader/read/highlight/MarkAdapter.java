/*
 * Turns a list of BookRecord entries into rows showing summary, formatted time and reading
 * percent, reusing rows through a MarkHolder kept in the view tag. remove deletes from the list it
 * was given, and clear drops that list so getCount returns 0. MenuClickListener calls both after
 * its database deletions. Its type code is 2.
 */
package com.torbedor.iReader.read.highlight;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.util.DisplayUtil;
import com.torbedor.iReader.read.Book.BookRecord;

import java.util.ArrayList;

public final class MarkAdapter extends ReadBaseAdapter
{
	/**
	 * Kept apart from the inherited items field, which stays null for this adapter.
	 */
	private  ArrayList  marks;
	
	public MarkAdapter(Context ctx, ArrayList bookMarks)
	{
		this.context = ctx;
		inflater = LayoutInflater.from(context);
		mType = 2;
		marks = bookMarks;
	}
	@Override
	public final void remove(Object object){   marks.remove(object);  }
	@Override
	public final void clear()
	{
		// Drops the reference only; getCount then returns 0.
		marks = null;
	}
	
	@Override
	public final int getCount()
	{
		return marks == null ? 0 : marks.size();
	}

	@Override
	public final Object getItem(int position)
	{
		if(marks != null && marks.size() > position)
			return (BookRecord)marks.get(position);
		return null;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		MarkHolder holder = null;
		if (convertView == null) 
		{
			convertView = inflater.inflate(R.layout.pop_read_mark_item, null);
			TextView content = (TextView)convertView.findViewById(R.id.item_content_id);
			TextView date = (TextView)convertView.findViewById(R.id.item_content_date_id);
			TextView percent = (TextView) convertView.findViewById(R.id.item_content_p_id);
			holder = new MarkHolder(this);
			holder.content = content;
			holder.date = date;
			holder.percent = percent;
		}
		else
		{
			holder = (MarkHolder) convertView.getTag();
		}

		BookRecord record = (BookRecord)getItem(position);
		if(record != null)
		{
			// The shared DisplayUtil.date is reset to this record's time before formatting.
			DisplayUtil.date.setTime(record.time);
			String sdate = DisplayUtil.dateFormat.format(DisplayUtil.date);
			holder.content.setText(record.summary);
			holder.date.setText(sdate);
			// percent is a fraction: 0.4567 shows as 45.67%.
			holder.percent.setText(String.format("%.2f%%",  record.percent * 100));
		}

		convertView.setTag(holder);
		return convertView;
	}
}
