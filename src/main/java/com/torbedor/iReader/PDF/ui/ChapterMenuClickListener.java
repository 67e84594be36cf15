/*
 * Handles the choice made in a bookmark's long-press menu. It closes the menu, removes the
 * bookmark through MarkManager either by the item or by its id, and then has the chapter list
 * activity refresh its bookmarks.
 */
package com.torbedor.iReader.PDF.ui;

import android.view.View;

import com.torbedor.iReader.ui.extension.alert.ButtonGroupDialog;
import com.torbedor.iReader.ui.extension.view.listener.CompoundChangeListener;

final class ChapterMenuClickListener implements CompoundChangeListener {
	final ChapterSelectCallback owner;
	private final ButtonGroupDialog menuDialog;
	private final MarkItem chapter;

	ChapterMenuClickListener(ChapterSelectCallback owner,
			ButtonGroupDialog menuDialog, MarkItem chapter) {
		this.owner = owner;
		this.menuDialog = menuDialog;
		this.chapter = chapter;
	}

	@Override
	public final void onCompoundChanged(View view,
			CharSequence charSequence, int itemId, Object data) {
		if ((this.menuDialog != null) && (this.menuDialog.isShowing())) {
			this.menuDialog.dismiss();
		}
		// data must be a non-null Integer; values other than 1 and 2 remove nothing but still
		// refresh the list.
		switch (((Integer) data).intValue()) {
		case 1:
			MarkManager.getInstance().removeMark(this.chapter);
			break;
		case 2:
			MarkManager.getInstance().removeMarkById(this.chapter.getId());
			break;
		}
		this.owner.activity.refreshBookmarks();
	}
}
