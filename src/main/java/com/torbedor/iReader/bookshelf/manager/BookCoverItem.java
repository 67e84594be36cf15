/*
 * One bookshelf slot: a RelativeLayout that inflates the book-item layout into itself and keeps
 * its cover image view, plus the row and column the adapter created it for.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vellelor.iReader.keyboard.R;

public final class BookCoverItem extends RelativeLayout
{
	public int column;
	public int row;
	public BookCoverImageView cover;

	public BookCoverItem(Context context)
	{
		super(context);
		// Passing true attaches the inflated layout as this view's child, so the findViewById call
		// below can find the cover view.
		LayoutInflater.from(getContext()).inflate(R.layout.bookshelf_bookitem, this, true);
		cover = (BookCoverImageView) findViewById(R.id.book_cover_id);
	}

	public final ImageView getCover()
	{
		return cover;
	}

	public final void setRow(int row)
	{
		this.row = row;
	}

	public final void setCover(Drawable picture)
	{
		cover.setImageDrawable(picture);
	}

	public final void setColumn(int column)
	{
		this.column = column;
	}
}
