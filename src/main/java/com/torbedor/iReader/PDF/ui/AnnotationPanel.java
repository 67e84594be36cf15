/*
 * Hosts the PDF annotation editing panel. It inflates the control layout, fills the module bar
 * with the brush tools and routes the bar's clicks to AnnotationToolListener. It also places a new
 * DrawView in the draw panel as the drawing surface. The tool area holds one color or thickness
 * palette at a time, and the two open flags record which one the listener last opened. Saving
 * writes the pen color and thickness to preferences, commits or discards the drawing, then posts
 * EndEdit through PdfThreads; beginEdit posts the matching BeginEdit.
 */
package com.torbedor.iReader.PDF.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.database.PreferenceStore;
import com.torbedor.iReader.ui.extension.pop.gallery.MenuFactory;
import com.torbedor.iReader.ui.extension.view.AliquotGroupLinearLayout_EX;

public final class AnnotationPanel extends RelativeLayout {
	/**
	 * Package-visible flags set by AnnotationToolListener; opening one palette clears the other,
	 * so at most one is true and a second tap on the same tool closes its palette.
	 */
	boolean colorPanelOpen;
	private ViewGroup drawPanel;
	AliquotGroupLinearLayout_EX moduleBar;
	boolean sizePanelOpen;
	ViewGroup toolArea;
	private Point anchorPoint;
	DrawView drawView;

	public AnnotationPanel(Context context, Point anchorPoint) {
		super(context);
		this.anchorPoint = anchorPoint;
		View view = LayoutInflater.from(getContext())
				.inflate(R.layout.pdf_annoctlpanel, this);
		this.toolArea = ((ViewGroup) view
				.findViewById(R.id.toolArea));
		this.moduleBar = ((AliquotGroupLinearLayout_EX) view
				.findViewById(R.id.annotation_aliquot));
		this.moduleBar.initModulesButton(MenuFactory.createPdfBrushBar(), 0);
		this.moduleBar.setListener_Module(new AnnotationToolListener(this));
		Button quitButton = (Button) findViewById(R.id.panel_quit);
		quitButton.setOnClickListener(new SaveClickListener(this));
		quitButton.setTextColor(AppContext.skinBase.getColor(R.color.menu__color__content));
		this.drawPanel = (ViewGroup) findViewById(R.id.drawPanel);
		this.drawView = new DrawView(getContext());
		// The anchor point is set statically on DrawView, before init() runs, rather than on this
		// instance.
		DrawView.setAnchorPoint(this.anchorPoint);
		// Screen size and density are refreshed right before init(), so anything init reads from
		// ScreenSize is current.
		ScreenSize.updateScreenSize();
		ScreenSize.updateScreenDensity();
		this.drawView.init();
		this.drawPanel.addView(this.drawView);
	}

	public static void beginEdit() {
		PdfThreads.post(new AnnoEvent(AnnoAction.BeginEdit));
	}

	public static void clearState() {
	}

	public final void forwardDraw(String path, Matrix matrix,
			Point point) {
		if (this.drawView == null) {
			return;
		}
		this.drawView.draw(path, matrix, point);
	}
	
	/**
	 * Both branches store the current pen color and stroke first, so they are kept whichever
	 * choice is made; the flag only picks commit over discard.
	 */
	public final void saveAnnotation(boolean save) {
		PreferenceStore.getInstance().putInt("drawing_anno_pencolor",
				this.drawView.penColor);
		PreferenceStore.getInstance().putFloat("drawing_anno_stroke",
				this.drawView.penThickness);
		if (save) {
			this.drawView.commit();
		} else {
			this.drawView.discard();
		}
		PdfThreads.post(new AnnoEvent(AnnoAction.EndEdit));
	}

	public final void save() {
		saveAnnotation(true);
	}

	public final void hidePanel() {
		// Nothing to hide when no palette has been added; the slide-out only starts when the tool
		// area has children, and HidePanelAnimationListener is told when it ends.
		if ((this.toolArea == null) || (this.toolArea.getChildCount() <= 0)) {
			return;
		}
		Animation animation = AnimationUtils.loadAnimation(getContext(),
				R.anim.slide_out_annotaton);
		animation
				.setAnimationListener(new HidePanelAnimationListener(this));
		this.toolArea.startAnimation(animation);
	}

	public final DrawView getDrawView() {
		return this.drawView;
	}

	public final boolean isDrawingEmpty() {
		// A panel without a DrawView counts as empty.
		return this.drawView == null ? true : this.drawView.isEmpty();
	}

	public final boolean isToolAreaVisible() {
		return this.toolArea.getVisibility() == View.VISIBLE;
	}
}
