/*
 * Handles the annotation panel's quit button. An empty drawing shows the save-success toast and is
 * saved, an unsaved drawing is committed, and an already saved one is closed with a discard. Every
 * branch persists the pen settings and ends editing.
 */
package com.torbedor.iReader.PDF.ui;

import android.view.View;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;

final class SaveClickListener implements View.OnClickListener {
	final AnnotationPanel panel;

	SaveClickListener(AnnotationPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void onClick(View v) {
		if (this.panel.isDrawingEmpty()) {
			AppContext.showToast(R.string.save_anno_success);
			this.panel.save();
		} else {
			if (!this.panel.drawView.isSaved()) {
            	this.panel.save();
            } else {
            	this.panel.saveAnnotation(false);
            }
		}
	}
}
