/*
 * Handles the FeedbackDialog's buttons: for choice 1 it builds the feedback body and, if it is
 * non-empty, dismisses the dialog and posts the body through RemoteControlManager.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.view.View;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.config.RemoteControlManager;
import com.torbedor.iReader.ui.extension.alert.FeedbackDialog;
import com.torbedor.iReader.ui.extension.view.listener.CompoundChangeListener;

final class ShelfFeedbackSubmitListener implements CompoundChangeListener {

	final ActivityBookShelf shelf;

	private final FeedbackDialog dialog;

	ShelfFeedbackSubmitListener(ActivityBookShelf shelf, FeedbackDialog dialog) {
		this.shelf = shelf;
		this.dialog = dialog;
	}

	@Override
	public final void onCompoundChanged(View v, CharSequence text,
			int checkedId, Object object) {

		// The book list is invalidated on every callback, whatever the choice.
		shelf.bookListView.postInvalidate();

		// 提交
		if ((Integer) object == 1) {
			String content = dialog.buildFeedbackParams();

			// Null or empty content shows a toast and leaves the dialog open, so the user can
			// still type.
			if (content == null || content.equals("")) {
				AppContext.showToast(R.string.feedback_no_message);
			} else {
				dialog.dismiss();
				RemoteControlManager.getInstance().postBytes("http://service.example/app/u/p/api.php?key=APP_KEY&Act=feedback", content);
			}
		}
	}
}
