/*
 * Turns a list of ChapterItem entries into rows of a chapter list. Each row is indented by its
 * level, and the row whose chapter number matches the current chapter gets the selected dot and
 * text color. Rows are recycled through a ChapterHolder kept in the view tag, so getView inflates
 * only when no recycled view is passed in. Its type code is 1, which the callbacks read back
 * through getType.
 */
package com.torbedor.iReader.read.highlight;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.read.Core.Class.ChapterItem;

import java.util.ArrayList;

public class ChapterAdapter extends ReadBaseAdapter
{
 	/**
 	 * Chapter to highlight; null leaves every row unhighlighted. Rows are compared by meta.chapter
 	 * alone, so every item sharing that chapter number is highlighted.
 	 */
 	protected ChapterItem currentChapter;
	
	public ChapterAdapter(Context ctx, ArrayList it, ChapterItem current)
	{
		context = ctx;
		inflater = LayoutInflater.from(context);
		currentChapter = current;
		mType = 1;
		items = it;
	}
	
	@Override
	public void remove(Object object){};
	@Override
	public void clear(){};
	
	
	@Override
	public int getCount()
	{
		return items == null ? 0 : items.size();
	}
	@Override
	public Object getItem(int position)
	{
		// Positions past the end give null, and getView then skips binding and returns the row as
		// it was.
		if(items != null && items.size() > position)
			return (ChapterItem)items.get(position);
		return null;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ChapterHolder holder = null;
		if (convertView == null) 
		{
			convertView = inflater.inflate(R.layout.pop_read_chap_item, null);
			TextView content = (TextView)convertView.findViewById(R.id.item_content_id);
			ImageView point = (ImageView) convertView.findViewById(R.id.point_one);
			holder = new ChapterHolder(this);
			holder.title = content;
			holder.point = point;
		}
		else
		{
			holder = (ChapterHolder) convertView.getTag();
		}
		
		ChapterItem item = (ChapterItem)getItem(position);;
		if(item != null)
		{
			holder.title.setText(item.title);
			
			// Rows are indented 20 pixels per level above 1: level 1 gets 0 and level 3 gets 40,
			// while level 0 gives -20.
			convertView.setPadding((item.level - 1)*20, 0, 0, 0);
	
			if(currentChapter != null && currentChapter.meta.chapter == item.meta.chapter)//当前节点
			{
				holder.point.setImageResource(R.drawable.point_one_s);
				holder.title.setTextColor(AppContext.getResources().getColor(R.color.list_item_color_font_select));
			}
			else
			{
				holder.point.setImageResource(R.drawable.point_one);
				holder.title.setTextColor(AppContext.getResources().getColor(R.color.list_item_color));
			}
		}
		
		convertView.clearFocus();
		// The tag is set after every bind; on a freshly inflated view this is where the holder is
		// first attached, so the next recycle finds it.
		convertView.setTag(holder);
		return convertView;
	}
	
  
}
