/*
 * Feeds the skin grid from the online manager's type-2 items, framed by a default entry at the
 * front and a more-skins entry at the end. Each bind picks a preview bitmap, wraps it in a
 * SkinPreviewDrawable that can show download progress, and passes the configured skin name and the
 * entry's name to the cell so it can mark the current skin. notifyDataSetChanged rebuilds the list
 * the same way.
 */
package com.torbedor.iReader.setting.ui;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.BitmapCache;
import com.torbedor.iReader.online.OnlineItem;
import com.torbedor.iReader.online.OnlineManager;
import com.torbedor.iReader.read.settings.SettingManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class SkinGridAdapter extends BaseAdapter {
	private final static Map cache = new HashMap();
	private LayoutInflater inflater = (LayoutInflater) AppContext.getContext().getSystemService("layout_inflater");
	private ArrayList skins = OnlineManager.getInstance().getOnlineItems(2);

	/**
	 * 构造函数
	 */
	public SkinGridAdapter() {
		addDefaultItems();
	}

	/**
	 * 添加默认项目
	 */
	private void addDefaultItems() {
		// Type 4 marks the built-in entries, for which SkinPreviewDrawable draws no progress bar.
		// With online items A and B the list becomes default, A, B, more.
		OnlineItem more = new OnlineItem();
		more.name = "更多皮肤";
		more.path = "ireader_more_path";
		more.type = 4;
		OnlineItem defaultItem = new OnlineItem();
		defaultItem.name = "系统默认";
		defaultItem.path = "ireader_default_path";
		defaultItem.type = 4;
		skins.add(more);
		skins.add(0, defaultItem);
	}

	@Override
	public int getCount() {
		return skins == null ? 0 : skins.size();
	}

	@Override
	public Object getItem(int position) {
		return skins == null || skins.size() <= 0 ? null : skins.get(position);

	}

	@Override
	public long getItemId(int position) {
		return (long) position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final OnlineItem skin = (OnlineItem) skins.get(position);
		SkinViewHolder holder;
		if (convertView == null) {
			holder = new SkinViewHolder(this);
			convertView = inflater.inflate(R.layout.soft_filedown_gridview_item, null);
			FileDownCover cover = (FileDownCover) convertView.findViewById(R.id.grid_down_item_image);
			TextView name = (TextView) convertView.findViewById(R.id.skin_name_id);
			cover.setBackgroundResource(R.drawable.software_skin_default);
			holder.nameView = name;
			holder.cover = cover;
		} else {
			holder = (SkinViewHolder) convertView.getTag();
		}

		holder.skinPath = skin.path;
		holder.nameView.setText(skin.name);
		// The generic skin image is the fallback when a downloaded skin's file is missing, and the
		// more entry also gets it, since only the default path is special-cased.
		Bitmap resourceBitmap = BitmapCache.getInstance().getBitmap(R.drawable.software_skin_default, null);

		// This bitmap sets the size of every preview.
		final Bitmap bitmapDefault = BitmapCache.getInstance().getBitmap(R.drawable.skin_default, null);
		if (skin.path.equals("ireader_default_path")) { //系统默认
			resourceBitmap = BitmapCache.getInstance().getBitmap(R.drawable.skin_default, null);
		} else { //预览实时背景图
			String skinPath = OnlineManager.getItemPath(skin);
			if (skinPath != null && !skinPath.equals("")) {
				File file = new File(skinPath);
				if (file.exists())
					resourceBitmap = BitmapCache.getInstance().getBitmap(skinPath, null);
			}
		}

		holder.cover.setImageDrawable(new SkinPreviewDrawable(skin, resourceBitmap, bitmapDefault));
		holder.cover.clearColorFilter();
		convertView.setTag(holder);

		// The mark compares the configured skin name with each entry's name; a null or empty
		// setting maps to 系统默认, the default entry's name, so that cell is marked.
		String oldPath = SettingManager.getInstance().getThemeConfig().skinName;
		if (oldPath == null || oldPath.equals(""))
			oldPath = "系统默认";

		GridViewItem_EX item = (GridViewItem_EX) convertView;
		item.setSelectedPath(oldPath);
		item.setCurrentPath(skin.name);
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		// A null reload becomes an empty list so the two built-in entries are still added; the
		// base notify comes last so the grid sees the rebuilt list.
		skins = OnlineManager.getInstance().getOnlineItems(2);
		skins = (skins == null) ? new ArrayList() : skins;
		addDefaultItems();
		super.notifyDataSetChanged();
	}
}
