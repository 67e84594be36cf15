/*
 * Applies a color picked from the palette. It stores the color as the DrawView's pen color, posts
 * it in a Palette event and hides the palette. It also swaps module 1's brush icon to the eraser
 * so the bar matches drawing mode, as the pen/eraser tool does.
 */
package com.torbedor.iReader.PDF.ui;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.bookshelf.manager.ModuleEvent;

final class ColorSelectListener implements ColorSelectCallback {
	final AnnotationToolListener owner;

	ColorSelectListener(AnnotationToolListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onColorSelected(int selectedColor) {
		AnnoEvent annoEvent = new AnnoEvent(
				AnnoAction.Palette);
		this.owner.panel.drawView.penColor = selectedColor;
		annoEvent.setColor(selectedColor);
		PdfThreads.post(annoEvent);
		this.owner.panel.hidePanel();
		ModuleEvent event = this.owner.panel.moduleBar.getModule(1);
		if (event.drawableRes == R.drawable.brush_annotation) {
			event.drawableRes = R.drawable.pdf_eraser;
			this.owner.panel.moduleBar.updateModuleButton_TH(event);
		}
	}
}
