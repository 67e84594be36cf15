/*
 * Moves the reader to a thumbnail's page when it is tapped: the pop-up frames that page, then its
 * callback receives the position.
 */
package com.torbedor.iReader.ui.extension.pop;

import android.view.View;
import android.widget.AdapterView;

/** A thumbnail of the progress strip tapped: the reader goes to that page. */
final class GalleryItemClickListener implements AdapterView.OnItemClickListener {
    final PopPDFProgress pop;

    GalleryItemClickListener(PopPDFProgress pop) {
        this.pop = pop;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.pop.selectPage(position);
        if (this.pop.callback != null) {
            // The adapter position is passed on unchanged as the page, boxed as an Integer.
            this.pop.callback.onResult(Integer.valueOf(position));
        }
    }
}
