/*
 * Reports zero items, so a gallery using it lays out no pages; getView still returns a fresh blank
 * view if it is asked.
 */
package com.torbedor.iReader.PDF.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/** The gallery's adapter once the document is closed: no pages. */
final class EmptyGalleryAdapter extends BaseAdapter {
    private final Context context;

    EmptyGalleryAdapter(Context context, ActivityPDF activity) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply the positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return new View(this.context);
    }
}
