/*
 * Draws a shelf background behind a ListView of book rows from three skin bitmaps: a left edge, a
 * middle and a right edge. onDraw paints one band at the top of each ordinary row and a stretched
 * band over each message row. It then repeats bands below the last row until the view's height is
 * filled, and only after that lets the list draw its rows. onLayout rescales the middle bitmap so
 * the edges plus the middle span the view width, and the padding set from the edge widths in the
 * attribute constructors keeps rows inside the edges. Touches are swallowed while the enclosing
 * BookShelf_EX is open, and DPAD_DOWN is held back where it would reach a slot with no tag or run
 * past the end.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.vellelor.iReader.attrs.AttrIds;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.BitmapCache;
import com.torbedor.iReader.bookshelf.model.BookItem;
import com.torbedor.iReader.bookshelf.msg.BookShelfMsgView;

public class View_BookShelfList extends ListView {

	/**
	 * Skin bitmaps for the left edge, middle and right edge of one shelf band; the middle one is
	 * rescaled in onLayout to fill the gap between the edges.
	 */
	private Bitmap leftEdgeBitmap, middleBitmap, rightEdgeBitmap;
	private int leftEdgeResId = 0;
	private int middleResId = 0;
	private int rightEdgeResId = 0;
	/**
	 * Top of the last band drawn; a draw at that same top is skipped.
	 */
	private int lastDrawnTop = -1;

	public View_BookShelfList(Context context) {
		super(context);
		super.setDivider(null);
		super.setDividerHeight(0);
	}

	public View_BookShelfList(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs, 0);
	}

	public View_BookShelfList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs, defStyle);
	}

	/**
	 * Draws the three bitmaps side by side from x 0 at the given top, each at its own size.
	 * Example: 20 px edges and a 680 px middle put the middle at x 20 and the right edge at x 700.
	 */
	private final void drawBackgroundAt(int top, Canvas canvas) {
		if (lastDrawnTop != top) {
			int x = 0;
			canvas.drawBitmap(leftEdgeBitmap, x, top, null);
			x += leftEdgeBitmap.getWidth();
			canvas.drawBitmap(middleBitmap, x, top, null);
			x += middleBitmap.getWidth();
			canvas.drawBitmap(rightEdgeBitmap, x, top, null);
			lastDrawnTop = top;
		}
	}

	/**
	 * Reads the three resource ids at indexes 2, 3 and 4 of AttrIds.sixAttrIds, with 0 when unset,
	 * and loads the bitmaps before recycling the TypedArray.
	 */
	private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
		super.setDivider(null);
		super.setDividerHeight(0);

		TypedArray a = context.obtainStyledAttributes(attrs,
			AttrIds.sixAttrIds, defStyle, 0);

		leftEdgeResId = a.getResourceId(2, 0);
		middleResId = a.getResourceId(3, 0);
		rightEdgeResId = a.getResourceId(4, 0);

		loadBitmaps(false);

		a.recycle();

		// Pads the list by the edge widths so rows sit between the edge bitmaps instead of over
		// them.
		if ((leftEdgeBitmap != null) && (rightEdgeBitmap != null)) {
			setPadding(leftEdgeBitmap.getWidth(), getPaddingTop(),
				rightEdgeBitmap.getWidth(), getPaddingBottom());
		}
	}

	/**
	 * Returns 0 when the left edge bitmap is missing; onDraw tiles the area below the rows in
	 * steps of this same height.
	 */
	public final int getEdgeHeight() {
		return leftEdgeBitmap == null ? 0 : leftEdgeBitmap.getHeight();
	}

	/**
	 * With reload true, all three bitmaps are fetched again from the current skin; otherwise only
	 * the missing ones are. If any is still null, all three are replaced from BitmapCache,
	 * including ones the skin did supply.
	 */
	public final void loadBitmaps(boolean reload) {
		if (reload) {
			middleBitmap = AppContext.skinBase.getBitmap(middleResId);
			leftEdgeBitmap = AppContext.skinBase.getBitmap(leftEdgeResId);
			rightEdgeBitmap = AppContext.skinBase.getBitmap(rightEdgeResId);
		} else {
			if (middleBitmap == null) {
				middleBitmap = AppContext.skinBase.getBitmap(middleResId);
			}
			if (leftEdgeBitmap == null) {
				leftEdgeBitmap = AppContext.skinBase.getBitmap(leftEdgeResId);
			}
			if (rightEdgeBitmap == null) {
				rightEdgeBitmap = AppContext.skinBase.getBitmap(rightEdgeResId);
			}
		}

		if (middleBitmap == null || rightEdgeBitmap == null
			|| leftEdgeBitmap == null) {
			middleBitmap = BitmapCache.getInstance().getBitmap(middleResId, null);
			rightEdgeBitmap = BitmapCache.getInstance().getBitmap(rightEdgeResId, null);
			leftEdgeBitmap = BitmapCache.getInstance().getBitmap(leftEdgeResId, null);
		}
	}

	public final int getEdgeWidth() {
		return leftEdgeBitmap != null ? leftEdgeBitmap.getWidth() : 0;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int count = getChildCount();
		int keyCode = event.getKeyCode();
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
			&& (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
			for (int i = 0; i < count; i++) {
				ViewGroup child = (ViewGroup)getChildAt(i);
				String ss1 = "child is " + i + " focused " + (child.isFocused());
				String ss = "child is count" + (child.getChildCount());
				if (!(child instanceof BookShelfMsgView)) {
					for (int j = 0; j < child.getChildCount(); j++) {
						View child2 = child.getChildAt(j);
						String s = "child2 is focused" + (child2.isFocused());
						if (child2.getTag() != null) {
							BookItem book = (BookItem)child2.getTag();
							String ss9 = "book is type :" + book.fileType + " mBookPath:"
								+ book.filePath;
						}
					}
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the enclosing BookShelf_EX is slid open, every touch is consumed so the list
		// neither scrolls nor clicks. The grandparent must be a BookShelf_EX or the cast fails.
		if (((BookShelf_EX)getParent().getParent()).isOpen()) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Backgrounds are drawn before super.onDraw so that the rows paint over them.
		int childCount = this.getChildCount();
		int y = 0;

		View view = null;
		for (int i = 0; i < childCount; ++i) {
			view = getChildAt(i);

			y = view.getTop();

			// An ordinary row gets one band at its top.
			if (!(view instanceof BookShelfMsgView)) {
				drawBackgroundAt(y, canvas);

			}

			else {
				// A message row gets the three bitmaps stretched to its height plus one
				// middle-bitmap height. The edges are drawn at their own widths, with the middle
				// between them at its width.
				Rect paddingRect = new Rect();
				paddingRect.right = middleBitmap.getWidth();
				paddingRect.bottom = middleBitmap.getHeight() + view.getHeight();
				if (lastDrawnTop != y) {
					paddingRect.top += y;
					paddingRect.bottom += y;
					int multiple = 0;

					Rect leftRect = new Rect();
					leftRect.left = 0;
					leftRect.top = y;
					leftRect.right = leftEdgeBitmap.getWidth();
					leftRect.bottom = paddingRect.bottom;
					canvas.drawBitmap(leftEdgeBitmap, null, leftRect, null);

					multiple += leftEdgeBitmap.getWidth();

					paddingRect.left += multiple;
					paddingRect.right += multiple;

					canvas.drawBitmap(middleBitmap, null, paddingRect, null);
					multiple += paddingRect.right - paddingRect.left;

					Rect rightRect = new Rect();
					rightRect.left = multiple;
					rightRect.top = y;
					rightRect.right = multiple + rightEdgeBitmap.getWidth();
					rightRect.bottom = paddingRect.bottom;
					canvas.drawBitmap(rightEdgeBitmap, null, rightRect, null);

					lastDrawnTop = y;
				}
				// Skipping the next child means this loop draws no band of its own for the row
				// that follows a message row.
				i++;

			}

		}

		leftEdgeBitmap.getHeight();

		// y ends at the bottom of the last child visited, one edge height lower when that child is
		// a message row. The loop then tiles bands every edge-bitmap height until the view's
		// height is filled. Example: a last row at top 400 with height 200, a view height of 1000
		// and a band height of 200 draw bands at 600 and 800.
		if (view != null && view.getHeight() != 0) {
			if (view instanceof BookShelfMsgView) {
				y += view.getHeight() + leftEdgeBitmap.getHeight();
			} else {
				y += view.getHeight();
			}
		}
		int bgHeight = leftEdgeBitmap.getHeight();
		int height = this.getHeight();
		while (y < height) {
			drawBackgroundAt(y, canvas);
			y += bgHeight;
		}
		super.onDraw(canvas);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int count = getChildCount();
		// For DPAD_DOWN the key is consumed, so focus stays put, in two cases: the focused book in
		// column j has a slot with no tag below it in the next visible row, or it sits in the last
		// visible row and no adapter rows follow. Otherwise the list handles the key normally.
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			String ss0 = "count:" + count;
			for (int i = 0; i < count; i++) {
				ViewGroup child = (ViewGroup)getChildAt(i);
				String ss = "child is focused" + (child.isFocused());
				String ss1 = "child is count" + (child.getChildCount());
				if (!(child instanceof BookShelfMsgView)) {
					for (int j = 0; j < child.getChildCount(); j++) {
						View child2 = child.getChildAt(j);
						String ss7 = "child2 is focused" + (child2.isFocused());
						if (child2.getTag() != null) {
							BookItem book = (BookItem)child2.getTag();
							String ss8 = "book is type :" + book.fileType + " mBookPath:"
								+ book.filePath;
						}
						if (child2.isFocused()) {
							String ss9 = " i :" + i + " count :" + count;
							if (i + 1 < count) {
								child = (ViewGroup)getChildAt(i + 1);
								// This assumes the next visible row has a child at column j.
								if (child.getChildAt(j).getTag() == null) {
									return true;
								}
							} else if (getFirstVisiblePosition() + i + 1 >= getCount())
								return true;

						}
					}
				}
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		int count = getChildCount();
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			for (int i = 0; i < count; i++) {
				ViewGroup child = (ViewGroup)getChildAt(i);
				String ss = "child is focused" + (child.isFocused());
				String ss1 = "child is count" + (child.getChildCount());
				if (!(child instanceof BookShelfMsgView)) {
					for (int j = 0; j < child.getChildCount(); j++) {
						View child2 = child.getChildAt(j);
						String ss7 = "child2 is focused" + (child2.isFocused());
						if (child2.getTag() != null) {
							BookItem book = (BookItem)child2.getTag();
							String ss8 = "book is type :" + book.fileType + " mBookPath:"
								+ book.filePath;
						}
					}
				}
			}
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int widthSize = this.getWidth();
		int heightSize = this.getHeight();
		// Nothing is rescaled until all three bitmaps are loaded.
		if ((leftEdgeBitmap == null) || (rightEdgeBitmap == null)
			|| middleBitmap == null)
			return;
		// 宽度剪去左及右宽度，等于中间的宽度
		final int setWidth = widthSize - leftEdgeBitmap.getWidth()
			- rightEdgeBitmap.getWidth();
		// Rescales only when the space between the edges is positive and differs from the current
		// middle width, keeping the bitmap's height, and recycles the replaced bitmap. Example: a
		// width of 720 with 20 px edges gives a 680 px middle.
		if ((setWidth > 0) && (middleBitmap.getWidth() != setWidth)) {
			Bitmap oldBitmap = middleBitmap;
			middleBitmap = Bitmap.createScaledBitmap(oldBitmap, setWidth,
				oldBitmap.getHeight(), false);
			oldBitmap.recycle();
		}

	}
}
