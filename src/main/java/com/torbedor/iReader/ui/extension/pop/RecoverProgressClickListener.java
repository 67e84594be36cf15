/*
 * Restores the page that was shown when the progress strip opened: the strip scrolls back, the
 * page is framed, and the callback receives its index.
 */
package com.torbedor.iReader.ui.extension.pop;

import android.view.View;

/** "Back": the reader returns to the page it was on when the strip opened. */
final class RecoverProgressClickListener implements View.OnClickListener {
    final PopPDFProgress pop;

    RecoverProgressClickListener(PopPDFProgress pop) {
        this.pop = pop;
    }

    @Override
    public final void onClick(View v) {
        // The strip is scrolled before the frame and the callback, so the thumbnail shown matches
        // the page the callback receives.
        this.pop.gallery.setSelection(this.pop.currentIndex);
        this.pop.selectPage(this.pop.currentIndex);
        if (this.pop.callback != null) {
            this.pop.callback.onResult(Integer.valueOf(this.pop.currentIndex));
        }
    }
}
