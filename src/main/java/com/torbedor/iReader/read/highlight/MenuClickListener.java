/*
 * Carries out the mark menu's choices on the item and adapter the controller stored when a row was
 * tapped. Tag 1 deletes the selected record or highlight from the database and from the adapter.
 * Tag 2 deletes every record or every highlight, chosen by the selected item's class, then clears
 * the adapter. Both refresh the popup's empty view, and highlight deletions also send message 350.
 */
package com.torbedor.iReader.read.highlight;

import android.view.View;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.read.Book.Bookmark;
import com.torbedor.iReader.read.Book.BookRecord;
import com.torbedor.iReader.ui.extension.view.listener.CompoundChangeListener;

final class MenuClickListener implements CompoundChangeListener
{
	final ChapterListController owner;
	
	MenuClickListener(ChapterListController controller)
	{
		owner = controller;  
	}
	@Override
	public final void onCompoundChanged(View parent, CharSequence title, int position, Object tag)
	{
		// The dialog is closed first, whatever the choice.
		if(owner.menuDialog != null && owner.menuDialog.isShowing())
		{
			owner.menuDialog.dismiss();
		}
		
		 // tag must be an Integer; values other than 1 and 2 do nothing beyond closing the dialog.
		 switch (((Integer)tag).intValue())
		 {
		 case 1:
			 if(owner.selected instanceof BookRecord)
			 {
				 BookRecord record = (BookRecord) owner.selected;
				 BookDatabase.getInstance().deleteMark(record.id);
			 }
			 else if(owner.selected instanceof Bookmark)
			 {
				 Bookmark mark = (Bookmark) owner.selected;
				 BookDatabase.getInstance().deleteHighlight(mark.id);
				 owner.handler.sendEmptyMessage(350);
			 }
			 // Runs whichever class the selection has, even when neither branch above matched.
			 owner.adapter.remove(owner.selected);
			 owner.popup.updateEmptyView(owner.book.getBookInfo().type == 10);
			 break;
		 case 2:
			 AppContext.getString(R.string.tanks_tip_all_delete_mark);
			 if(owner.selected instanceof BookRecord)
			 {
				 BookDatabase.getInstance().deleteAllMarks();
			 }
			 else if(owner.selected instanceof Bookmark)
			 {
				 BookDatabase.getInstance().deleteAllHighlights();
				 owner.handler.sendEmptyMessage(350);
			 }
			 // Drops the adapter's list; the rows were already deleted from the database above.
			 owner.adapter.clear();
			 owner.popup.updateEmptyView(owner.book.getBookInfo().type == 10);
		 	 break;
		 }
	}
}
