/*
 * Handles events from the standard chapter popup on behalf of ChapterListController, reading and
 * writing its package fields directly. Picking tab 1 rebuilds the chapter list around the chapter
 * at the previous page position, tab 2 shows the catalog records and tab 3 the pages list. Tapping
 * a row stores the adapter and item in the controller and forwards the adapter's type to the menu
 * listener. A long press closes the popup and schedules a ChapterJumpTask.
 */
package com.torbedor.iReader.read.highlight;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.read.Core.Class.ChapterItem;
import com.torbedor.iReader.ui.extension.pop.gallery.ModuleSelectListener;

import java.util.ArrayList;

final class ChapterListCallback implements ModuleSelectListener
{
	/**
	 * Passed as the second argument of every scrollToPosition call; fixed when the controller
	 * creates the callback.
	 */
	private final int  position;
	final ChapterListController owner;
	
	ChapterListCallback(ChapterListController controller, int i)
	{
		owner = controller;  position = i;
	}
	@Override
	public final void onMenuSelected(byte type)
	{
		switch (type)
		{
		case 1:
			// Uses the same lookup as showChapterList, so the highlighted row follows the previous
			// page position.
			ChapterItem current = owner.book.pageLayout.chapterIndex.getChapterItem(owner.book.pageLayout.getPrevPosition().cursor.getElement(true));
			ChapterAdapter chap = new ChapterAdapter(AppContext.getContext(), owner.chapters, current);
			owner.popup.setAdapter(chap, owner.book.getBookInfo().type == 10);
			owner.popup.scrollToPosition(ChapterListController.findChapterIndex(current, owner.chapters), position);
			break;
		case 2:
			ArrayList  bookMarks = owner.book.getCatalog();
			MarkAdapter marks = new MarkAdapter(AppContext.getContext(), bookMarks);
			owner.popup.setAdapter(marks, owner.book.getBookInfo().type == 10);
			owner.popup.scrollToPosition(0, position);
			break;
		case 3:
			ArrayList  notes = owner.book.getPages();
			NoteAdapter adapter = new NoteAdapter(AppContext.getContext(), notes);
			owner.popup.setAdapter(adapter, owner.book.getBookInfo().type == 10);
			owner.popup.scrollToPosition(0, position);
			break;
		}
	}
	@Override
	public final void onItemLongClick(ReadBaseAdapter adapter, final byte mType, final int position)
	{
		owner.popup.slideOut();
		// Selection and adapter are cleared before the jump, so menu listeners see nothing
		// selected once the popup has closed.
		owner.selected = null;
		owner.adapter = null;
		// The 300 ms delay lets the slide-out start before the jump runs; the task gets this
		// callback, the adapter, the row and the type.
		owner.handler.postDelayed(new ChapterJumpTask(this, adapter, position, mType), 300);
	}
	@Override
	public final void onItemSelect(ReadBaseAdapter adapter, int position)
	{
		owner.adapter = adapter;
	    // Stored before notifying, because MenuClickListener and NoteMenuClickListener act on
	    // owner.selected and owner.adapter when a menu entry is picked.
	    owner.selected = adapter.getItem(position);
	    if (owner.listener != null)
	    	owner.listener.onMenuItemClick(Byte.valueOf(adapter.getType()));
	}
}
