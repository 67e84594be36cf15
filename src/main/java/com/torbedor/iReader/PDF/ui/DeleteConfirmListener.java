/*
 * Closes the confirm dialog whatever button was pressed; only index 0 goes on to hide the
 * annotation panel and call saveAnnotation with false.
 */
package com.torbedor.iReader.PDF.ui;

import android.view.View;

import com.torbedor.iReader.ui.extension.alert.AlertDialog2;
import com.torbedor.iReader.ui.extension.view.listener.CompoundChangeListener;

/** "Drop what was drawn?": the first button drops the strokes and ends the edit. */
final class DeleteConfirmListener implements CompoundChangeListener {
    final AnnotationToolListener owner;
    private final AlertDialog2 dialog;

    DeleteConfirmListener(AnnotationToolListener owner, AlertDialog2 dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onCompoundChanged(View view, CharSequence name, int index, Object value) {
        this.dialog.dismiss();
        // Any other index leaves the drawing and the panel as they are.
        if (index == 0) {
            this.owner.panel.hidePanel();
            this.owner.panel.saveAnnotation(false);
        }
    }
}
