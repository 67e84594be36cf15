/*
 * Switches the chapter list activity between its chapter grid and its bookmark list when a module
 * tab is tapped, setting the background, the visible view and the heading for the chosen tab. The
 * tapped type is then marked as checked on the module bar, whatever its value.
 */
package com.torbedor.iReader.PDF.ui;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.bookshelf.manager.ModuleEvent;
import com.torbedor.iReader.ui.extension.view.listener.ModuleListener;

final class TabSwitchListener implements ModuleListener {
	final PDFChapListActivity activity;

	TabSwitchListener(PDFChapListActivity chapListActivity) {
		this.activity = chapListActivity;
	}

	@Override
	public final void onModuleClick(ModuleEvent event) {
		// Type 1 shows the grid on the contents background. Type 2 shows the list on a plain
		// color.
		switch (event.type) {
		case 1:
			this.activity.popBase.setBackgroundResource(R.drawable.pdf_contents_bg);
			this.activity.scrollView.setVisibility(View.GONE);
			this.activity.listView.setVisibility(View.GONE);
			this.activity.gridView.setVisibility(View.VISIBLE);
			this.activity.bookTypeView.setText(R.string.read_chap);
			break;
		case 2:
			this.activity.popBase.setBackgroundDrawable(new ColorDrawable(AppContext.getResources().getColor(R.color.list_bg_color)));
			this.activity.gridView.setVisibility(View.GONE);
			this.activity.scrollView.setVisibility(View.GONE);
			this.activity.listView.setVisibility(View.VISIBLE);
			this.activity.bookTypeView.setText(R.string.read_mark);
			// With no bookmarks the list stays hidden and the scroll view shows the no-bookmarks
			// text and image instead.
			if(this.activity.bookmarkAdapter.getCount() == 0){
				this.activity.scrollView.setVisibility(View.VISIBLE);
				this.activity.listView.setVisibility(View.GONE);
				this.activity.emptyText.setText(R.string.tip_book_no_mark);
				this.activity.emptyImage.setImageResource(R.drawable.no_bookmarks);
			}
			break;
		}
		this.activity.moduleLayout.checkedModule(event.type);
	}
}
