/*
 * Builds each row of a bookshelf list as a horizontal LinearLayout holding up to columnCount
 * BookCoverItem slots. getCount asks BookshelfCursor for a padded item total. getView loads one
 * row's slice through loadBooks, reuses or adds slot views, gives each book a CoverDrawable and
 * wires click listeners that refer back to this adapter. New data must go through changeCursor so
 * row counts are recomputed before the list is notified.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.bookshelf.model.BookItem;

import java.io.File;
import java.util.List;

public final class BookshelfAdapter extends BaseAdapter{
	private int rowCount, columnCount, preloadRows;
	private Context context;
	public BookshelfCursor data;
	BookClickListenerIface listener;
	BookLongClickListenerIface longClickListener;
	private boolean statusEnabled;
	
	public BookshelfAdapter(Context context, Cursor cursor, int columnCount,int preLoadRows){
		this.context = context;
		this.data = new BookshelfCursor(cursor);
		this.columnCount = columnCount;
		this.preloadRows = preLoadRows;
		recalculateRows();
	}
	
	/**
	 * The check index+1 <= childCount means the slot already exists; null tells getView to create
	 * one.
	 */
	private static BookCoverItem getRowItem(LinearLayout parentView, int index)
	{
		if ((parentView!=null) && (index+1 <= parentView.getChildCount()))
		{
			return ((BookCoverItem) parentView.getChildAt(index));
		}
		return null;
	}

	/**
	 * rowCount is the ceiling of the real book count over columns: 7 books in 3 columns gives 7/3
	 * = 2 with remainder 1, so 3 rows. The cursor then stores preloadRows and columnCount, and
	 * their product is the minimum padded total that getItemCount reports.
	 */
	private void recalculateRows(){
		rowCount = data.getRawCount() / columnCount;
		rowCount = (data.getRawCount() % columnCount == 0) ? rowCount : rowCount + 1;
		this.data.setColumnCount(preloadRows);
		this.data.setRowCount(columnCount);
	}
	
	public final void changeCursor(Cursor curs){
		data.setCursor(curs);
		recalculateRows();
		super.notifyDataSetChanged();
	}
	
	public final void setListener(BookClickListenerIface listener) {
		this.listener = listener;
	}
	
	public final void setLongClickListener(BookLongClickListenerIface listener)
	{
		this.longClickListener = listener;
	}
	
	public final void setStatusEnabled(boolean statusEnabled){
		this.statusEnabled = statusEnabled;
	}
	
	/**
	 * Ceiling of the padded item count over columns: 10 items in 3 columns gives 3.33, plus 1
	 * because the remainder is non-zero, truncated to 4; 9 items gives exactly 3.
	 */
	@Override
	public final int getCount() {		
		float count = (float)(data.getItemCount()*1.0/columnCount);
		count = (data.getItemCount() % columnCount == 0)? count:count+(float)1.0;
		return (int)count;
	}
	
	@Override
	public final Object getItem(int position) {
		return null;
	}
	
	@Override
	public final long getItemId(int position) {
		return position;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout rowContainer;
		LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		childParams.gravity = Gravity.BOTTOM;
		childParams.weight = 1.0f;
		// A recycled row is the same LinearLayout, stored as its own tag at the end of this
		// method.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.bookshelf_line_item, null);
			rowContainer = (LinearLayout) convertView;
			rowContainer.setFocusable(true);
		} else {
			rowContainer = (LinearLayout) convertView.getTag();
		}

		// Loads the books for this row only; for padded rows past the data the range is empty, and
		// the row's covers are removed below.
		List bookItemList = data.loadBooks(columnCount*position, columnCount);
		if (bookItemList != null && bookItemList.size() > 0){
			for (int i = 0; i < bookItemList.size(); i++) {
				BookCoverItem cover = getRowItem(rowContainer, i);
				if (cover == null)
				{
					BookCoverItem tempItem = new BookCoverItem(context);
					cover = tempItem;
					cover.setColumn(i);
					cover.setRow(position);
					rowContainer.addView(cover, childParams);					
				}
				else
				{
					cover.setVisibility(View.VISIBLE);
				}
				BookItem listItem = (BookItem) bookItemList.get(i);
				// Status 3 makes CoverDrawable skip the management overlay; network placeholder
				// entries always get it.
				if(!statusEnabled){
					listItem.status = 3;
				}
				else{
					listItem.status = (byte) BookShelfManager.getInstance().getSelectStatus(listItem.filePath);
				}
				if (listItem.filePath.equals("Net_Book_Path")){
					listItem.status = 3;
				}
				// coverView is this slot's image view, so the CoverDrawable set below replaces the
				// default cover_ebk drawable.
				listItem.coverView = cover.getCover();	
				cover.setFocusable(true);
				cover.setCover(context.getResources().getDrawable(R.drawable.cover_ebk));
				cover.setTag(listItem);
				cover.setBackgroundResource(R.drawable.zeng_bookshelf_bookitem_selector);
				Context context = this.context;
				BookshelfCursor data = this.data;
				Bitmap bitmap = 
					BookshelfCursor.getCoverBitmap(listItem.fileType);
				boolean isDefaultCover = listItem.useCoverFile;				
				boolean isShowNumber = listItem.hasNewChapters;
				
				BitmapDrawable customCoverDrawable = null;
				listItem.stateId = listItem.state.id;
				// The custom cover is used only when the book is flagged to use its cover file and
				// that path is non-empty and exists; otherwise the type's default bitmap is drawn
				// with the title.
				boolean hasCustomCover = listItem.coverPath != null && !listItem.coverPath.equals("")
						&& new File(listItem.coverPath).exists();
				listItem.useCoverFile = isDefaultCover;
				if(listItem.useCoverFile && hasCustomCover) {
					customCoverDrawable = new CoverDrawable(context, listItem.name,
							bitmap, listItem.coverPath, listItem.state, isShowNumber, listItem.status);
				}
				if(customCoverDrawable != null) {
					listItem.coverView.setImageDrawable(customCoverDrawable);
				} else {
					if(bitmap != null) {
						customCoverDrawable = new CoverDrawable(context, listItem.name,
								bitmap, listItem.state, isShowNumber, listItem.status);
						listItem.coverView.setImageDrawable(customCoverDrawable);
					}
					else {
						BitmapDrawable iToast = new BitmapDrawable(bitmap);
						listItem.coverView.setImageDrawable(iToast);
					}
				}	
				cover.setOnClickListener(
					new CoverClickListener
					(this, listItem, cover));
				
				cover.setOnLongClickListener(
					new CoverLongClickListener(
					this, listItem));
			}
			// This runs only on the last real row: the leftover slots are hidden, or added
			// invisible, so the weighted layout keeps covers at equal width. For example, 7 books
			// in 3 columns leave slots 1 and 2 of row 2 invisible.
			for(int i = bookItemList.size(); i < columnCount; i ++)
			{
				if(rowCount-1 != position) break;
				
				BookCoverItem cover = getRowItem(rowContainer, i);
				
				if (cover != null)
				{
					cover.setVisibility(View.INVISIBLE);
				}
				else
				{
					BookCoverItem tempItem = new BookCoverItem(context);
					cover = tempItem;
					cover.setVisibility(View.INVISIBLE);
					rowContainer.addView(cover, childParams);
				}
			}			

		} 
		else
		{
			if ((rowContainer != null) && (rowContainer.getChildCount() > 0))
			{
				rowContainer.removeAllViews();
			}
		}
		// With few books, rows past the data get columnCount invisible covers, so padded rows keep
		// the height of a filled row.
		if ((rowCount <= preloadRows) && (position > rowCount-1))
		{
			for (int i = 0; i < columnCount; i++) 
			{
				BookCoverItem cover = new BookCoverItem(context);
				cover.setVisibility(View.INVISIBLE);
				rowContainer.addView(cover, childParams);
			}
		}	
		convertView.setTag(rowContainer);
		return convertView;
	}
}
