package com.torbedor.iReader.ui.extension.pop;

import android.view.View;
import android.widget.AdapterView;

/** The progress strip scrolled to a thumbnail: it is framed and the tip shows its page. */
final class GalleryItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final PopPDFProgress pop;

    GalleryItemSelectedListener(PopPDFProgress pop) {
        this.pop = pop;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        this.pop.selectPage(position);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
