/*
 * Frames the thumbnail the progress strip scrolls to, and skips repeated reports of the page
 * already framed.
 */
package com.torbedor.iReader.ui.extension.pop;

import android.view.View;
import android.widget.AdapterView;

/** The progress strip scrolled to a thumbnail: it is framed and the tip shows its page. */
final class GalleryItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final PopPDFProgress pop;
    /**
     * Starts at -1, which no position can equal, so the first selection is always framed, even
     * position 0.
     */
    private int framed = -1;

    GalleryItemSelectedListener(PopPDFProgress pop) {
        this.pop = pop;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // selectPage sets the strip's selection, which may report the same page again: a page
        // framed already is left as it is.
        if (position != this.framed) {
            // Example: position 3 reported twice in a row calls selectPage once; a later 4 and
            // then 3 frames each of them.
            this.framed = position;
            this.pop.selectPage(position);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
