/*
 * Reacts to taps on the chapter list activity's entries. A tap returns the entry's page to the
 * caller as result 10010 under the extra SelectedIndexName and closes the activity. A long press
 * opens a menu whose choices ChapterMenuClickListener carries out.
 */
package com.torbedor.iReader.PDF.ui;

import android.content.Intent;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.ui.extension.alert.ButtonGroupDialog;
import com.torbedor.iReader.ui.extension.pop.gallery.MenuFactory;

final class ChapterSelectCallback implements ChapterListener {
	final PDFChapListActivity activity;

	ChapterSelectCallback(PDFChapListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onChapterSelected(MarkItem chapter) {
		this.activity.selectedIndex = chapter.getPage();
		Intent intent = new Intent();
		intent.putExtra("SelectedIndexName",chapter.getPage());
		this.activity.setResult(10010, intent);
		this.activity.finish();
	}

	@Override
	public final void onChapterLongPress(MarkItem chapter) {
		// A null item opens no menu.
		if (chapter != null) {
			ButtonGroupDialog menu = new ButtonGroupDialog(this.activity);
			menu.showItems(R.array.read_mark_item, MenuFactory.shortSeqA,
					AppContext.getString(R.string.alert_contentMenu_title));
			menu.setItemListener(new ChapterMenuClickListener(this, menu, chapter));
		}
	}
}
