package com.torbedor.iReader.bookshelf.ui;

import android.content.Intent;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.bookshelf.SideLeft.ActivityPlugin;
import com.torbedor.iReader.bookshelf.SideLeft.SlideActionListener;
import com.torbedor.iReader.bookshelf.SideLeft.SlideItem;
import com.torbedor.iReader.market.MarketActivity;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.util.DisplayUtil;

final class ShelfSideMenuListener implements SlideActionListener {

	final ActivityBookShelf shelf;

	ShelfSideMenuListener(ActivityBookShelf shelf) {
		this.shelf = shelf;
	}

	@Override
	public final void onItemSelected(SlideItem item) {
		if (item == null) {
			return;
		}

		// extra is blanked on every non-null item before the url is checked, even when no screen
		// opens.
		item.extra = "";
		if (item.url != null && !item.url.equals("")) {
			String url = item.url.toLowerCase();
			if (url.startsWith("http://")) {
				Intent i = new Intent(shelf, ActivityOnline.class);
				i.putExtra("url", item.url);
				i.putExtra("naviIndex", 0);
				// The online page gets naviIndex 0 and request code 4098; both local screens use
				// request code 7.
				shelf.startActivityForResult(i, 4098);
				
				// The transition is set right after the activity is started, which is where
				// Android applies an override.
				DisplayUtil.overrideTransition(shelf, R.anim.push_left_in, R.anim.push_left_out);
				
			}else if(url.startsWith("local://soft")){
				
				Intent i = new Intent(shelf, MarketActivity.class);
				shelf.startActivityForResult(i, 7);
				
				DisplayUtil.overrideTransition(shelf, R.anim.push_left_in, R.anim.push_left_out);
			}else if(url.startsWith("local://plugin")){
				
				Intent i = new Intent(shelf, ActivityPlugin.class);
				shelf.startActivityForResult(i, 7);
				
				DisplayUtil.overrideTransition(shelf, R.anim.push_left_in, R.anim.push_left_out);
			}
		}

	}
}
