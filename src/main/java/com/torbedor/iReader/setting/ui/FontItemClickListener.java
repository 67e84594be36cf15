/*
 * Click listener on the font list. It looks up the clicked row in the activity's adapter and hands
 * that OnlineItem to ActivityFont.selectFont.
 */
package com.torbedor.iReader.setting.ui;

import android.view.View;
import android.widget.AdapterView;

import com.torbedor.iReader.online.OnlineItem;

/**
 * 字体项的点击监听器
 * Font item click listener
 */
final class FontItemClickListener implements AdapterView.OnItemClickListener {
	final ActivityFont activity;

	FontItemClickListener(ActivityFont activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// The cast requires every item in the adapter to be an OnlineItem.
		ActivityFont.selectFont(activity, (OnlineItem) activity.adapter.getItem(position));
	}
}
