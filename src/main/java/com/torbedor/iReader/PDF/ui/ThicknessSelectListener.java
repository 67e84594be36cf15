/*
 * Applies a thickness picked from the palette. It stores the value as the DrawView's pen
 * thickness, posts it in a Thickness event and hides the palette. It also swaps module 1's brush
 * icon to the eraser so the bar shows drawing mode, as the color listener does.
 */
package com.torbedor.iReader.PDF.ui;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.bookshelf.manager.ModuleEvent;

final class ThicknessSelectListener implements ThicknessSelectCallback {
	final AnnotationToolListener owner;

	ThicknessSelectListener(AnnotationToolListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onThicknessSelected(float thickness) {
		AnnoEvent annoEvent = new AnnoEvent(
				AnnoAction.Thickness);
		this.owner.panel.drawView.penThickness = thickness;
		annoEvent.setThickness(thickness);
		PdfThreads.post(annoEvent);
		this.owner.panel.hidePanel();
		ModuleEvent event = this.owner.panel.moduleBar.getModule(1);
		if (event.drawableRes == R.drawable.brush_annotation) {
			event.drawableRes = R.drawable.pdf_eraser;
			this.owner.panel.moduleBar.updateModuleButton_TH(event);
		}
	}
}
