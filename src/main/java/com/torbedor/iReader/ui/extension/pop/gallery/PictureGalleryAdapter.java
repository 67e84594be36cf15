/*
 * Builds one fixed gallery frame per picture name up front. Each frame holds a SelectableImageView
 * that shows the name, ellipsized to the item width, over a page-button background. getView then
 * hands out these same frames by wrapped position. No highlight overlay is configured, so
 * setSelectedIndex only notifies the drawables and the views keep their border.
 */
package com.torbedor.iReader.ui.extension.pop.gallery;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.util.DisplayUtil;

import java.util.List;

public final class PictureGalleryAdapter extends GalleryAdapterBase {
	private List pictures;
	private FrameLayout[] frames;
	private int leftRes = -1;
	private int defaultRes2 = -1;
	private int rightRes = -1;

	public PictureGalleryAdapter(Context context, List pictures, String defaultPic) {
		leftRes = R.drawable.page_button_left;
		rightRes = R.drawable.page_button_right;
		this.pictures = pictures;
		// A non-empty default name is appended to the caller's list itself, so that list grows by
		// one and the entry becomes the last item.
		if (defaultPic != null && !defaultPic.equals("")) {
			this.pictures.add(defaultPic);
		}
		this.selectedPosition = 0;
		this.defaultRes = -1;
		int size = this.pictures.size();
		this.dots = new SelectableImageView[size];
		this.frames = new FrameLayout[size];
		for (int i = 0; i < size; i++) {
			this.frames[i] = new FrameLayout(context);
			this.frames[i].setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
			// The last item gets the right-hand page button and all others the left-hand one; a
			// single item counts as last.
			if (size == 1) {
				this.dots[i] = new SelectableImageView(context, this.rightRes, this.defaultRes);
			} else if (size > 1) {
				if (i == size - 1) {
					this.dots[i] = new SelectableImageView(context, this.rightRes, this.defaultRes);
				} else {
					this.dots[i] = new SelectableImageView(context, this.leftRes, this.defaultRes);
				}
			} else {
				this.dots[i] = new SelectableImageView(context, this.rightRes, this.defaultRes);
			}
			// Each item is 120 by 40 dp. The drawable gets the pixel width so its ellipsis matches
			// the frame.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(DisplayUtil.dipToPixel(context, 120), DisplayUtil.dipToPixel(context, 40));
			this.dots[i].setImageDrawable(new EllipsizedTextDrawable((String) this.pictures.get(i), lp.width));
			this.dots[i].setScaleType(ImageView.ScaleType.CENTER);
			lp.gravity = Gravity.CENTER;
			this.frames[i].addView(this.dots[i], lp);
		}
	}

	@Override
	public final int getCount() {
		return this.pictures == null ? 0 : this.pictures.size();
	}

	@Override
	public final Object getItem(int position) {
		return this.pictures == null ? null : this.pictures.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return (long) position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, and positions past the count wrap: with 3 items, position 7
		// returns frame 1.
		position %= this.dots.length;
		this.frames[position].setBackgroundResource(R.drawable.zeng_bookshelf_bookitem_selector);
		return this.frames[position];
	}
}
