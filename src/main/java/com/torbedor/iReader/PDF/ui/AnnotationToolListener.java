/*
 * Dispatches the annotation module bar's clicks by event type. Type 1 toggles between pen and
 * eraser, types 2 and 3 toggle the color and thickness palettes in the panel's tool area, and type
 * 4 ends editing or asks before discarding. The palettes are built from the current pen color and
 * thickness on the panel's DrawView. Their selection callbacks receive this listener so they can
 * reach the panel. Opening one palette clears the other's flag and replaces the tool area's
 * contents, so only one is shown.
 */
package com.torbedor.iReader.PDF.ui;

import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.bookshelf.manager.ModuleEvent;
import com.torbedor.iReader.ui.extension.alert.AlertDialog2;
import com.torbedor.iReader.ui.extension.view.listener.ModuleListener;

import java.util.ArrayList;
import java.util.List;

final class AnnotationToolListener implements ModuleListener {
	final AnnotationPanel panel;

	AnnotationToolListener(AnnotationPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void onModuleClick(ModuleEvent event) {
		if (event == null) {
			return;
		}
		switch (event.type) {
		// The button's icon names the mode a tap switches to. With the brush icon, the tap posts a
		// Palette event with the current pen color to return to drawing and shows the eraser icon
		// next; otherwise it posts Eraser and shows the brush.
		case 1:
			if (event.drawableRes == R.drawable.brush_annotation) {
				event.drawableRes = R.drawable.pdf_eraser;
				AnnoEvent annoEvent = new AnnoEvent(
						AnnoAction.Palette);
				annoEvent.setColor(this.panel.drawView.penColor);
				PdfThreads.post(annoEvent);
				this.panel.hidePanel();
			} else {
				event.drawableRes = R.drawable.brush_annotation;
				PdfThreads.post(new AnnoEvent(
						AnnoAction.Eraser));
				this.panel.hidePanel();
			}
			// The changed event is pushed back so the bar redraws the swapped icon.
			this.panel.moduleBar.updateModuleButton_TH(event);
			break;
		case 2:
			// A second tap on the color tool while its palette is showing closes it; any other
			// state opens it.
			if ((this.panel.toolArea != null)
					&& (this.panel.toolArea.getChildCount() > 0)
					&& this.panel.colorPanelOpen) {
				this.panel.colorPanelOpen = false;
				this.panel.hidePanel();
			} else {
				this.panel.sizePanelOpen = false;
				this.panel.colorPanelOpen = true;
				int[] colors = this.panel.getResources().getIntArray(
						R.array.brush_colors);
				List<Integer> colorList = new ArrayList<Integer>();
				for (int i = 0; i < colors.length; i++) {
					colorList.add(Integer.valueOf(colors[i]));
				}
				// indexOf gives -1 when the pen color is not one of brush_colors, and ColorPalette
				// then frames no button.
				int selectedIndex = colorList
						.indexOf(Integer
								.valueOf(this.panel.drawView.penColor));
				ColorSelectListener colorSelectListener = new ColorSelectListener(
						this);
				ColorPalette colorPalette = new ColorPalette(this.panel
						.getContext(), colors, selectedIndex,
						colorSelectListener);
				// Clearing first keeps exactly one palette in the tool area.
				this.panel.toolArea.removeAllViews();
				this.panel.toolArea.setVisibility(View.VISIBLE);
				this.panel.toolArea.startAnimation(AnimationUtils
						.loadAnimation(this.panel.getContext(),
								R.anim.slide_in_bottom));
				this.panel.toolArea.addView(colorPalette);
			}
			break;
		case 3:
			this.panel.moduleBar.getModule(1);
			if ((this.panel.toolArea != null)
					&& (this.panel.toolArea.getChildCount() > 0)
					&& this.panel.sizePanelOpen) {
				this.panel.sizePanelOpen = false;
				this.panel.hidePanel();
			} else {
				this.panel.colorPanelOpen = false;
				this.panel.sizePanelOpen = true;
				float[] thicknesses = DrawView.thicknesses;
				List<Float> thicknessList = new ArrayList<Float>();
				for (int i = 0; i < thicknesses.length; i++) {
					thicknessList.add(Float.valueOf(thicknesses[i]));
				}
				// Float.valueOf boxes for equals, so the pen thickness must match an entry of
				// DrawView.thicknesses exactly to be found.
				int selectedIndex = thicknessList.indexOf(Float
						.valueOf(this.panel.drawView.penThickness));
				ThicknessSelectListener thicknessSelectListener = new ThicknessSelectListener(
						this);
				// Five icons are passed in index order; ThicknessPalette pairs icon i with
				// thickness i.
				ThicknessPalette thicknessPalette = new ThicknessPalette(
						this.panel.getContext(), thicknesses, selectedIndex,
						thicknessSelectListener, new int[] {
								R.drawable.brush_annotation_size_5,
								R.drawable.brush_annotation_size_4,
								R.drawable.brush_annotation_size_3,
								R.drawable.brush_annotation_size_2,
								R.drawable.brush_annotation_size_1 });
				this.panel.toolArea.removeAllViews();
				this.panel.toolArea.setVisibility(View.VISIBLE);
				this.panel.toolArea.startAnimation(AnimationUtils
						.loadAnimation(this.panel.getContext(),
								R.anim.slide_in_bottom));
				this.panel.toolArea.addView(thicknessPalette);
			}
			break;
		case 4:
			// An already saved drawing just closes the panel and ends editing; an unsaved one
			// opens a centered confirmation dialog whose answer DeleteConfirmListener handles.
			if (this.panel.drawView.isSaved()) {
				this.panel.hidePanel();
				PdfThreads.post(new AnnoEvent(AnnoAction.EndEdit));
			} else {
				AlertDialog2 dialog = new AlertDialog2(this.panel.getContext(), (byte) 0);
				dialog.setGravity(Gravity.CENTER);
				dialog.showCentered(this.panel.getResources().getString(
						R.string.tanks_tip_all_delete_draw_annotation));
				dialog.setupButtons(R.array.alert_btn_d, new Boolean[] {Boolean.valueOf(true), Boolean.valueOf(false) });
				dialog.setTitle(AppContext.getString(R.string.ask_tital));
				dialog.setCompoundListener(new DeleteConfirmListener(this, dialog));
			}
			break;
		}
	}
}
