/*
 * Swaps the icon area's background between the selected drawable while the area has focus and the
 * normal drawable otherwise.
 */
package com.torbedor.iReader.bookshelf.msg;

import android.view.View;

import com.vellelor.iReader.keyboard.R;

final class HeadFocusListener implements android.view.View.OnFocusChangeListener {
	final BookShelfMsgView owner;

	HeadFocusListener(BookShelfMsgView msgView) {
		owner = msgView;
	}

	public final void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus)
			owner.iconArea
					.setBackgroundResourceId(R.drawable.zeng_button_selected);
		else
			owner.iconArea.setBackgroundResourceId(R.drawable.advertise);
	}
}
