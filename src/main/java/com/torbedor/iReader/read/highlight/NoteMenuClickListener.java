/*
 * Carries out the note menu's choices for the controller's selected item. Tags 1 and 2 delete one
 * or all items, as in MenuClickListener. Tag 3 opens a NoteDialog on the selected highlight's
 * remark and attaches a NoteSaveListener holding the controller and that highlight. The activity
 * given at construction is used for that dialog.
 */
package com.torbedor.iReader.read.highlight;

import android.app.Activity;
import android.view.View;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.read.Book.Bookmark;
import com.torbedor.iReader.read.Book.BookRecord;
import com.torbedor.iReader.ui.extension.alert.NoteDialog;
import com.torbedor.iReader.ui.extension.view.listener.CompoundChangeListener;

final class NoteMenuClickListener implements CompoundChangeListener
{
	private final Activity activity;
	final ChapterListController owner;
	
	NoteMenuClickListener(ChapterListController controller, Activity activity2)
	{
		owner = controller;
        activity = activity2;
	}
	@Override
	public final void onCompoundChanged(View parent, CharSequence title, int position, Object tag)
	{
		if(owner.menuDialog != null && owner.menuDialog.isShowing())
		{
			owner.menuDialog.dismiss();
		}
		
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
				 // Message 350 is sent only after highlight deletions, not record deletions.
				 owner.handler.sendEmptyMessage(350);
			 }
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
			 owner.adapter.clear();
			 owner.popup.updateEmptyView(owner.book.getBookInfo().type == 10);
		 	 break;
		 case 3:
			 // showMenu creates this listener only for type 3, the NoteAdapter's type, whose items
			 // are Bookmarks.
			 Bookmark mark = (Bookmark) owner.selected;
			 owner.confirmDialog = new NoteDialog(activity, mark.remark);
			 owner.confirmDialog.show();
			
			// The save listener is attached after show and receives the controller and the
			// highlight being edited.
			owner.confirmDialog.setSaveListener(new NoteSaveListener(owner, mark));
		 	break;
		 }
	}
}
