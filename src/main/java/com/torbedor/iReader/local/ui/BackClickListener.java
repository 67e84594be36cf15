/*
 * Forwards any click on the view it is set on to the activity's goBack.
 */
package com.torbedor.iReader.local.ui;

import android.view.View;

/** The back arrow and "up" text: the parent folder, or close. */
final class BackClickListener implements View.OnClickListener {
	final ActivityLocalBase activity;

	BackClickListener(ActivityLocalBase activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.goBack();
	}
}
