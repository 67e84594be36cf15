/*
 * Cell view references stored as a grid cell's tag; the font adapter passes null for the adapter.
 */
package com.torbedor.iReader.setting.ui;

import android.widget.TextView;

/**
 * 皮肤项视图持有者
 * Skin view holder
 */
final class SkinViewHolder {
	String skinPath;
	FileDownCover cover;
	TextView nameView;
	final SkinGridAdapter adapter;

	/**
	 * 构造函数
	 */
	SkinViewHolder(SkinGridAdapter adapter) {
		this.adapter = adapter;
	}
}
