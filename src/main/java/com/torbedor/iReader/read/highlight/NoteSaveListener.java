/*
 * Writes the dialog's text into the highlight's remark and stores it through the BookDatabase
 * singleton, then hides the keyboard and dismisses the dialog before refreshing.
 */
package com.torbedor.iReader.read.highlight;

import android.view.View;

import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.read.Book.Bookmark;

/**
 * Save in the note dialog opened from the note list: the note is stored with its highlight, the
 * list shows it and the page is drawn again (350).
 */
final class NoteSaveListener implements View.OnClickListener
{
	final ChapterListController owner;
	private final Bookmark mark;

	NoteSaveListener(ChapterListController owner, Bookmark mark)
	{
		this.owner = owner;
		this.mark = mark;
	}

	@Override
	public final void onClick(View v)
	{
		mark.remark = owner.confirmDialog.getNoteText();
		BookDatabase.getInstance().updateHighlight(mark);
		owner.confirmDialog.hideSoftInput();
		owner.confirmDialog.dismiss();
		// The list adapter may not exist yet; the redraw message is sent either way.
		if (owner.adapter != null)
			owner.adapter.notifyDataSetChanged();
		owner.handler.sendEmptyMessage(350);
	}
}
