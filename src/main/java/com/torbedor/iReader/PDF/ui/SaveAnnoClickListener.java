/*
 * Handles the answer from the two-button dialog raised on a key press during annotation editing.
 * It holds that dialog so it can close it, along with the key event that raised it.
 */
package com.torbedor.iReader.PDF.ui;

import android.view.KeyEvent;
import android.view.View;

import com.torbedor.iReader.ui.extension.alert.AlertDialog2;
import com.torbedor.iReader.ui.extension.view.listener.CompoundChangeListener;

/**
 * The answer to "save the annotation?" asked on a key: the first button saves, the other discards;
 * either way the edit then ends (AnnotationPanel.saveAnnotation posts EndEdit).
 */
final class SaveAnnoClickListener implements CompoundChangeListener {
    final ActivityPDF activity;
    private final AlertDialog2 dialog;
    private final KeyEvent event;

    SaveAnnoClickListener(ActivityPDF activity, AlertDialog2 dialog, KeyEvent event) {
        this.activity = activity;
        this.dialog = dialog;
        this.event = event;
    }

    @Override
    public final void onCompoundChanged(View view, CharSequence name, int index, Object value) {
        // The dialog is dismissed first, whatever the answer, so it goes away even if the
        // annotation view has already closed.
        this.dialog.dismiss();
        if (this.activity.annotationView == null) {
            return;
        }
        // Button index 0 means save. Any other index passes false, which discards the edit.
        this.activity.annotationView.saveAnnotation(index == 0);
    }
}
