/*
 * Feeds the document's pages to a Gallery of thumbnail cells and also closes or releases the
 * reader's pop-ups. getView builds a fresh cell for each position, records it by position and asks
 * the thumb loader for that page's thumbnail file. The loader's callback decodes the file on the
 * cell's thread, provided the cell still shows that position. The selected index set by the
 * activity decides which cell is drawn focused when it is next built. releaseAll stops the loader
 * before recycle resets and forgets every recorded cell.
 */
package com.torbedor.iReader.PDF.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.torbedor.iReader.JNI.Pdf;
import com.torbedor.iReader.PDF.core.ThumbLoadCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * The thumbnail strip of the progress pop-up (one ThumbPageItemView2 per page, the thumbnail read
 * from the loader's file) and the reader's pop-ups as a whole.
 */
public final class PopupHelper extends BaseAdapter {
    private final ActivityPDF activity;
    private final Pdf pdf;
    private final PageThumbLoader loader;
    /**
     * Maps each position to the last cell built for it. Rebuilding a position replaces its entry,
     * and only recycle empties the map.
     */
    private final Map<Integer, ThumbPageItemView2> views = new HashMap<Integer, ThumbPageItemView2>();
    /**
     * -1 means no page is selected, so no cell is drawn focused.
     */
    private int selectedIndex = -1;
    private int currentIndex;
    private ThumbPageItemView2 selectedView;

    PopupHelper(ActivityPDF activity, Pdf pdf, PageThumbLoader loader) {
        this.activity = activity;
        this.pdf = pdf;
        this.loader = loader;
    }

    @Override
    public int getCount() {
        // The count is read from the document on every call, so the strip follows whatever page
        // count the engine reports.
        return this.pdf.getLastPageCount();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new cell is made every time, so the map always holds the
        // newest cell for a position.
        final ThumbPageItemView2 view = new ThumbPageItemView2(this.activity, position);
        view.setLayoutParams(new Gallery.LayoutParams(ThumbPageItemView2.itemWidth, ThumbPageItemView2.itemHeight));
        view.setTag(position);
        this.views.put(position, view);
        // Focus is applied only when a cell is built. Changing the selected index later does not
        // refocus existing cells.
        view.setFocused(position == this.selectedIndex);
        this.loader.requestThumb(this.pdf, position, new ThumbLoadCallback() {
            @Override
            public void onThumb(boolean ok, final String path) {
                // The callback may arrive on the loader's thread, so decoding the file and setting
                // the bitmap are posted to the cell.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        // The thumbnail is dropped unless the cell's tag still holds this
                        // position. decodeFile returns null for a missing or unreadable file, and
                        // that null is passed on.
                        if (Integer.valueOf(position).equals(view.getTag())) {
                            Bitmap bitmap = BitmapFactory.decodeFile(path);
                            view.setThumbBitmap(bitmap);
                        }
                    }
                });
            }
        }, null);
        return view;
    }

    /** The cell showing page index, or null. */
    public final ThumbPageItemView2 getPageView(int index) {
        return this.views.get(index);
    }

    public final void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public final void setSelectedView(ThumbPageItemView2 view) {
        this.selectedView = view;
    }

    public final void setCurrentIndex(int index) {
        this.currentIndex = index;
    }

    /** Lets go of the cells and their thumbnails. */
    public final void recycle() {
        for (ThumbPageItemView2 view : this.views.values()) {
            // Every recorded cell is reset to page -1 before the map is emptied. After this,
            // getPageView returns null for every index.
            view.resetToPage(-1);
        }
        this.views.clear();
        this.selectedView = null;
    }

    /** Closes the menu and the other pop-up if they are up. */
    final void dismissAll() {
        // isAttached is checked so that a pop-up that is already off screen is not slid out again.
        if (this.activity.menuPopup != null && this.activity.menuPopup.isAttached()) {
            this.activity.menuPopup.slideOut();
        }
        if (this.activity.activePopup != null && this.activity.activePopup.isAttached()) {
            this.activity.activePopup.slideOut();
        }
    }

    /** The document is closing: the thumbnails stop and the cells go. */
    final void releaseAll() {
        // The loader stops first, then recycle resets and forgets the cells.
        this.loader.stop();
        recycle();
    }
}
