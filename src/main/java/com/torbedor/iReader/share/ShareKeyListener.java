/*
 * Moves focus from the scrolled text to the share button when the down key is pressed while the
 * bottom of the text is in view.
 */
package com.torbedor.iReader.share;

import android.view.KeyEvent;
import android.view.View;

import com.vellelor.iReader.keyboard.R;

final class ShareKeyListener implements View.OnKeyListener {

	final ShareDialog dialog;

	ShareKeyListener(final ShareDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final boolean onKey(final View v, final int keyCode,
			final KeyEvent event) {
		// 滚动到底部时按下方向键，焦点移到分享按钮
		if (this.dialog.contentEdit.getMeasuredHeight() <= v.getScrollY()
				+ v.getHeight() && KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
			this.dialog.findViewById(R.id.btnShare).requestFocus();
		}

		// Returning false lets the ScrollView also handle the key; the event is never consumed
		// here.
		return false;
	}

}
