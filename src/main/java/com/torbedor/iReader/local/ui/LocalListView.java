/*
 * Shows local files and, when draw mode is 1, draws a pinned header over the list after the rows
 * are drawn. The header shows the label of the parent folder of the first visible row and is
 * pushed up as the next folder row reaches the top. setScrollListener stores the scan listener and
 * installs the gesture helper and touch listener.
 */
package com.torbedor.iReader.local.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.bookshelf.item.BookItem2;
import com.torbedor.iReader.local.cache.FileListAdapter;
import com.torbedor.iReader.local.cache.PathSelectListener;

/** List of local files; in draw mode 1 the label of the current folder stays pinned at the top. */
public class LocalListView extends ListView {
	/**
	 * Set from the arg1 of message 802; only the value 1 turns on the pinned header.
	 */
	int drawMode;
	PathSelectListener scrollListener;
	ListGestureHelper gestureHelper;

	public LocalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLabel(context);
	}

	public LocalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLabel(context);
	}

	public LocalListView(Context context) {
		super(context);
		initLabel(context);
	}

	private View labelView;
	TextView labelText;

	/**
	 * The header view is inflated once and drawn by hand in dispatchDraw; it is never added as a
	 * child.
	 */
	private void initLabel(Context context) {
		inflater = (LayoutInflater) context.getSystemService("layout_inflater");
		labelView = inflater.inflate(R.layout.file_browser_label_layout, null);
		labelText = (TextView) labelView.findViewById(R.id.file_list_label_text);
		labelView.setTag(labelView);
	}

	/**
	 * Children are drawn first, then the header on top. The first visible folder row (type -1)
	 * sets the header height and is the row that pushes it. Example: header height 40 and folder
	 * row top 15 give an offset of -25, sliding the header up. Any exception is caught and
	 * printed, so the list still draws without the header.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (drawMode == 1 && this.getChildCount() > 0) {
			try {
				int count = this.getChildCount();
				for (int i = 0; i < count; i++) {
					View item = this.getChildAt(i);
					currentItem = (BookItem2) item.getTag();
					if (currentItem.type == -1) {
						folderItemView = item;
						labelHeight = item.getMeasuredHeight();
						break;
					}
				}

				adapter = (FileListAdapter) this.getAdapter();
				currentItem = (BookItem2) this.getChildAt(0).getTag();
				// The header label comes from the adapter's parent folder of the first visible
				// row; a null result keeps the previous text.
				currentItem = adapter.findParentFolder(currentItem);

				labelLeft = getLeft() + getLeftPaddingOffset();
				labelTop = getTop() + getTopPaddingOffset();
				labelRight = getRight() - getRightPaddingOffset();
				labelBottom = labelTop + labelHeight;
				labelOffsetY = 0;
				folderItemTop = folderItemView.getTop();
				if (folderItemTop > 0 && folderItemTop < labelHeight) {
					labelOffsetY = folderItemTop - labelHeight;
				}
				if (currentItem != null) {
					labelText.setText(currentItem.label);
				}
				labelView.measure(labelRight - labelLeft, labelHeight);
				labelView.layout(labelLeft, labelTop, labelRight, labelBottom);
				canvas.save();
				canvas.translate(0, labelOffsetY);
				labelView.draw(canvas);
				canvas.restore();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private View folderItemView;
	private BookItem2 currentItem;
	private FileListAdapter adapter;
	// for label
	private int labelLeft;
	private int labelTop;
	private int labelRight;
	private int labelBottom;
	private int labelOffsetY;
	private int folderItemTop;
	private boolean headerPinned = false;
	int labelHeight = -1;
	private LayoutInflater inflater = null;
	private boolean touchEnabled = false;

	public final void setDrawMode(int drawMode) {
		this.drawMode = drawMode;
	}

	/**
	 * Each call builds a new gesture helper and replaces the touch listener.
	 */
	public final void setScrollListener(PathSelectListener scrollListener) {
		this.scrollListener = scrollListener;
		gestureHelper = new ListGestureHelper(this, new ListGestureCallback(this));
		setOnTouchListener(new ListTouchListener(this));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

}
