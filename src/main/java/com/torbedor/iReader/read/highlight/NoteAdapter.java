/*
 * Turns a list of Bookmark highlights into rows showing the highlighted summary and the remark
 * under a fixed label, reusing rows through a NoteHolder kept in the view tag. As in MarkAdapter,
 * remove and clear work on the list given to the constructor. Its type code 3 makes the
 * controller's showMenu open the note menu.
 */
package com.torbedor.iReader.read.highlight;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.read.Book.Bookmark;

import java.util.ArrayList;

public final class NoteAdapter extends ReadBaseAdapter
{
	/**
	 * Kept apart from the inherited items field, which stays null for this adapter.
	 */
	private  ArrayList notes;
	
	public NoteAdapter(Context ctx, ArrayList bookMarks)
	{
		mType = 3;
		this.context = ctx;
		inflater = LayoutInflater.from(context);
		notes = bookMarks;
	}
	@Override
	public final void remove(Object object)
	{
		notes.remove(object);
	}
	
	@Override
	public final void clear()
	{
		// Drops the reference only; getCount then returns 0.
		notes = null;
	};

	@Override
	public final int getCount()
	{
		return notes == null ? 0 : notes.size();
	}

	@Override
	public final Object getItem(int position)
	{
		if(notes != null && notes.size() > position)
			return (Bookmark)notes.get(position);
		return null;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		NoteHolder holder = null;
		if (convertView == null) 
		{
			convertView = inflater.inflate(R.layout.pop_read_high_lighter_item, null);
			TextView content = (TextView)convertView.findViewById(R.id.item_content_id);
			TextView note = (TextView)convertView.findViewById(R.id.read_note);
			TextView lab = (TextView) convertView.findViewById(R.id.item_content_p_id);
			Resources res = convertView.getResources();
			// The label is the same for each row, so it is set once at inflation and recycled rows
			// keep it.
			lab.setText(res.getString(R.string.read_bz) + " :");
			holder = new NoteHolder(this);
			holder.content = content;
			holder.note = note;
		}
		else
		{
			holder = (NoteHolder) convertView.getTag();
		}
		
		// Positions past the end give null and the row keeps whatever text it last showed.
		Bookmark mark = (Bookmark)getItem(position);;
		if(mark != null)
		{
			holder.content.setText(mark.summary);
			holder.note.setText(mark.remark);
		}
		convertView.setTag(holder);
		return convertView;
	}
}
