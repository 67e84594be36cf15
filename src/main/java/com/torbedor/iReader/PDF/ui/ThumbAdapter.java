/*
 * Feeds the document's pages to the contents grid, reusing the cells the grid hands back. Each
 * bind retags the cell with its position, clears its thumbnail and queues a loader request. The
 * request's callback later reaches setItemThumb from the loader's thread, where the tag check lets
 * only the newest binding of a reused cell take the image. startPage goes with every thumbnail so
 * each cell can frame itself when it shows the page being read.
 */
package com.torbedor.iReader.PDF.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torbedor.iReader.JNI.Pdf;

/**
 * The contents grid: one ThumbPageItemView per page, its thumbnail requested from the loader and
 * set by ThumbLoadCallback while the view still shows that page. The page being read is framed.
 */
final class ThumbAdapter extends BaseAdapter {
    final Object lock = new Object();
    boolean thumbsUpdated;
    private final Context context;
    private final Pdf pdf;
    private final PageThumbLoader loader;
    private final int startPage;
    /**
     * Applied on every bind, so a new width takes effect as cells are rebound.
     */
    private int itemWidth;

    ThumbAdapter(Context context, Pdf pdf, PageThumbLoader loader, int startPage) {
        this.context = context;
        this.pdf = pdf;
        this.loader = loader;
        this.startPage = startPage;
    }

    final void setItemWidth(int width) {
        this.itemWidth = width;
    }

    /** Called from the loader's thread: the thumbnail is set on the UI thread. */
    final void setItemThumb(final int position, final ThumbPageItemView view, final Bitmap bitmap) {
        view.post(new Runnable() {
            @Override
            public void run() {
                // A reused cell may have been rebound to another page since the request. Its tag
                // then differs and the stale bitmap is dropped.
                if (Integer.valueOf(position).equals(view.getTag())) {
                    view.setThumb(bitmap, startPage);
                }
            }
        });
    }

    @Override
    public int getCount() {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell was made for another position, so its tag, size and page number are all
        // set again below on every bind.
        ThumbPageItemView view = convertView instanceof ThumbPageItemView ? (ThumbPageItemView) convertView
                : new ThumbPageItemView(this.context, position);
        view.setTag(position);
        view.setThumbSize(this.itemWidth);
        view.setPageNumber(position);
        // Clearing the thumbnail first stops a reused cell from showing the previous page's image
        // while the new one loads.
        view.setThumb(null, this.startPage);
        // Every bind queues a request, including a rebind to the same position, so scrolling back
        // and forth can queue several requests for one page.
        this.loader.requestThumb(this.pdf, position, new ThumbLoadCallback(this, position, view), null);
        return view;
    }
}
