/*
 * Opens a ScanPopup from the file_scan layout with the activity's isLoading flag. It drops below
 * the title bar, shifted right by the bar's width, and reports selected paths back to the
 * activity.
 */
package com.torbedor.iReader.local.ui;

import android.view.View;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.ui.base.ViewFactory;
import com.torbedor.iReader.ui.extension.pop.ScanPopup;

final class ScanMenuClickListener implements View.OnClickListener {

	final ActivityLocalBase activity;

	ScanMenuClickListener(ActivityLocalBase activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		ScanPopup pop = new ScanPopup(ViewFactory.inflateView(activity.getApplicationContext(), R.layout.file_scan), activity.isLoading);
		pop.setAnimationStyle(R.style.pop_top_in_animation);
		pop.showAsDropDown(activity.titleLayout, activity.titleLayout.getWidth(), 0);
		pop.setPathSelectListener(activity);
	}
}
