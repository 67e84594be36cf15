/*
 * Opens the online feedback page in ActivityOnline, then dismisses the FeedbackDialog.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.view.View;

import com.torbedor.iReader.app.UrlConfig;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.ui.extension.alert.FeedbackDialog;

final class ShelfFeedbackClickListener implements View.OnClickListener {

	final ActivityBookShelf shelf;

	private final FeedbackDialog dialog;

	ShelfFeedbackClickListener(ActivityBookShelf shelf, FeedbackDialog dialog) {
		this.shelf = shelf;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		// The page is started before the dialog closes; startOnline gets no activity, only the
		// address built by UrlConfig.buildUrl and the value 3.
		ActivityOnline.startOnline(UrlConfig.buildUrl("http://service.example/app/u/p/feedback.php?key=APP_KEY&random=1"), 
				3);
		dialog.dismiss();
		
	}

}
