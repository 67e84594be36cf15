/*
 * Turns a tap in the skin grid into a selectSkin call, passing the entry the activity's adapter
 * holds at the tapped position.
 */
package com.torbedor.iReader.setting.ui;

import android.view.View;
import android.widget.AdapterView;

import com.torbedor.iReader.online.OnlineItem;

final class SkinItemClickListener implements AdapterView.OnItemClickListener {
	final ActivitySkin activity;

	/**
	 * 构造函数
	 */
	SkinItemClickListener(ActivitySkin activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		String message = "=====position=====" + position;
		Object object = activity.adapter.getItem(position);
		OnlineItem skin = (OnlineItem) object;
		activity.selectSkin(skin);
	}
}
