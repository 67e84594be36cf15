/*
 * Feeds the font grid from the activity's shared fonts list. notifyDataSetChanged reloads that
 * list from the online manager (type 1) and adds the activity's built-in entries before the grid
 * redraws. Each cell reuses the skin grid's layout and holder, shows a preview bitmap chosen by
 * the entry's path, and is told the configured font name so it can draw its selection mark.
 */
package com.torbedor.iReader.setting.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.BitmapCache;
import com.torbedor.iReader.online.OnlineItem;
import com.torbedor.iReader.online.OnlineManager;
import com.torbedor.iReader.read.settings.SettingManager;

import java.io.File;
import java.util.ArrayList;

/**
 * 字体
 * Font grid adapter
 */
final class FontGridAdapter extends BaseAdapter {
	final ActivityFont activity;

	/**
	 * 构造函数
	 */
	FontGridAdapter(ActivityFont activity) {
		this.activity = activity;
	}

	@Override
	public final int getCount() {
		return activity.fonts == null ? 0 : activity.fonts.size();
	}

	@Override
	public final Object getItem(int position) {
		return activity.fonts == null ? null : activity.fonts.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return (long) position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		final OnlineItem font = (OnlineItem) getItem(position);
		SkinViewHolder holder;
		if (convertView == null) {
			holder = new SkinViewHolder(null); // the font grid's cells hold the same as the skin grid's
			convertView = activity.inflater.inflate(R.layout.soft_filedown_gridview_item, null);
			FileDownCover cover = (FileDownCover) ((GridViewItem_EX) convertView).findViewById(R.id.grid_down_item_image);
			TextView name = (TextView) ((GridViewItem_EX) convertView).findViewById(R.id.skin_name_id);
			cover.setBackgroundResource(R.drawable.font_typeface_more);
			holder.nameView = name;
			holder.cover = cover;
		} else {
			// A recycled cell carries the holder stored by setTag further down on its first bind.
			holder = (SkinViewHolder) convertView.getTag();
		}
		holder.skinPath = font.path;
		holder.nameView.setText(font.name);
		// The more-fonts icon is the fallback, kept when a downloaded font's preview file is
		// missing.
		Bitmap fontBitmap = BitmapCache.getInstance().getBitmap(R.drawable.font_typeface_more, null);
		if (font.path.equals("ireader_more_path")) { //更多字体
			fontBitmap = BitmapCache.getInstance().getBitmap(R.drawable.font_typeface_more, null);
		} else if (font.path.equals("ireader_default_path")) { //系统默认字体
			fontBitmap = BitmapCache.getInstance().getBitmap(R.drawable.typeface_default, null);
		} else { //预览实时字体
			String fontPath = OnlineManager.getItemPath(font);
			if (fontPath != null && !fontPath.equals("")) {
				File file = new File(fontPath);
				if (file.exists())
					fontBitmap = BitmapCache.getInstance().getBitmap(fontPath, null);
			}
		}

		String currentFontPath = SettingManager.getInstance().getReadConfig().dayFontFamily;
		if (currentFontPath != null && currentFontPath.equals(""))
			currentFontPath = null;

		// The default typeface bitmap sets the preview size whatever bitmap is shown, since
		// SkinPreviewDrawable sizes its icon from this argument.
		Bitmap noresultBitmap = BitmapCache.getInstance().getBitmap(R.drawable.typeface_default, null);
		holder.cover.setImageDrawable(new SkinPreviewDrawable(font, fontBitmap, noresultBitmap));
		holder.cover.clearColorFilter();
		convertView.setTag(holder);

		// The mark compares the configured day font with the entry's name, not its path; a null or
		// empty setting maps to 系统默认, so an entry with that name is marked.
		String oldPath = SettingManager.getInstance().getReadConfig().dayFontFamily;
		if (oldPath == null || oldPath.equals(""))
			oldPath = "系统默认";
		final GridViewItem_EX container = (GridViewItem_EX) convertView;
		container.setSelectedPath(oldPath);
		container.setCurrentPath(font.name);

		return convertView;
	}

	@Override
	public final void notifyDataSetChanged() {
		// The list is reloaded before the base notify so the grid counts the new list; a null
		// result becomes an empty list so addDefaultFonts has a list to add to.
		activity.fonts = OnlineManager.getInstance().getOnlineItems(1);
		activity.fonts = (activity.fonts == null) ? new ArrayList<OnlineItem>() : activity.fonts;
		activity.addDefaultFonts();
		super.notifyDataSetChanged();
	}
}
