/*
 * Grid cell frame that draws its children, then draws a focus badge on the bottom-right corner of
 * its cover image whenever the adapter has set a selected path and a current path that are equal.
 * Every constructor loads the badge bitmap from the shared cache.
 */
package com.torbedor.iReader.setting.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.BitmapCache;

public class GridViewItem_EX extends FrameLayout {

	private Bitmap focusBitmap;
	private Rect focusSrcRect;
	private String selectedPath;
	private String currentPath;

	private Point anchor;

	private FileDownCover downCover;

	public GridViewItem_EX(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		loadFocusBitmap();
	}

	public GridViewItem_EX(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		loadFocusBitmap();
	}

	public GridViewItem_EX(final Context context) {
		super(context);
		loadFocusBitmap();
	}

	private void loadFocusBitmap() {
		focusBitmap = BitmapCache.getInstance().getBitmap(R.drawable.books_management_focus, null);
		focusSrcRect = new Rect(0, 0, focusBitmap.getWidth(), focusBitmap.getHeight());
	}

	public final void setCurrentPath(final String path) {
		currentPath = path;
	}

	public final void setSelectedPath(final String path) {
		selectedPath = path;
	}

	@Override
	protected void dispatchDraw(final Canvas canvas) {
		super.dispatchDraw(canvas);
		if (selectedPath != null && currentPath != null && selectedPath.equals(currentPath)) {
			// The cover's corner is looked up once, on the first selected draw, and reused after
			// that, so a later change in the cover's layout does not move the badge.
			if (downCover == null) {
				downCover = (FileDownCover) findViewById(R.id.grid_down_item_image);
				anchor = new Point(downCover.getRight(), downCover.getBottom());
			}
			// For a 40x40 badge at anchor (100,100), the rectangle runs from (80,80) to (110,110),
			// so the badge is drawn at three quarters of its size and sits mostly up and left of
			// the corner.
			final Rect destRect = new Rect(anchor.x - (focusSrcRect.right >> 01), anchor.y - (focusSrcRect.bottom >> 01),
				anchor.x + (focusSrcRect.right >> 02), anchor.y + (focusSrcRect.bottom >> 02));
			canvas.drawBitmap(focusBitmap, focusSrcRect, destRect, null);
		}
	}
}
