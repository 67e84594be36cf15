/*
 * Lays out one ColorButton per color in a horizontal row and frames the selected one. Each button
 * carries its color as an Integer tag, and selectColor reads that tag to tell buttons apart.
 */
package com.torbedor.iReader.PDF.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.util.DisplayUtil;

public final class ColorPalette extends LinearLayout {
	ColorSelectCallback listener;
	private int[] colors = null;
	private int selectedIndex;
	private int selectedDrawable;
	private View.OnClickListener clickListener = new ColorClickListener(this);

	public ColorPalette(Context context, int[] colors,
			int selectedIndex, ColorSelectCallback listener) {
		super(context);
		this.listener = listener;
		this.colors = colors;
		this.selectedIndex = selectedIndex;
		this.selectedDrawable = R.drawable.style_select;
		buildButtons(context);
	}

	private void buildButtons(Context context) {
		// One params object is shared by all buttons: 40dp tall, 10dp margins on every side, and
		// equal weight.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,DisplayUtil.dipToPixel(context, 40));
		params.gravity = Gravity.CENTER;
		params.weight = 1.0F;
		int dp10 = DisplayUtil.dipToPixel(context, 10);
		params.leftMargin = dp10;
		params.rightMargin = dp10;
		params.topMargin = dp10;
		params.bottomMargin = dp10;
		// A null or empty color array yields an empty palette with no orientation set.
		int l = this.colors == null ? 0 : this.colors.length;
		if (l == 0) {
			return;
		}
		for (int i = 0; i < l; i++) {
			ColorButton color = new ColorButton(context);
			color.setLayoutParams(params);
			color.setBackgroundColor(this.colors[i]);
			color.setTag(Integer.valueOf(this.colors[i]));
			addView(color);
			color.setOnClickListener(clickListener);
		}
		this.setOrientation(LinearLayout.HORIZONTAL);
		// A selectedIndex outside colors leaves no button framed.
		if (this.selectedIndex >= 0 && this.selectedIndex < l) {
			this.selectColor(this.colors[this.selectedIndex]);
		}
	}

	/**
	 * Frames every button whose tag equals color and clears the rest, so two equal entries would
	 * both be framed; each button is invalidated so onDraw picks up the change.
	 */
	public final void selectColor(int color) {
		int n = getChildCount();
		for (int i = 0; i < n; i++) {
			ColorButton button = (ColorButton) getChildAt(i);
			int buttonColor = ((Integer) button.getTag()).intValue();
			int backgroundId = color == buttonColor ? this.selectedDrawable : 0;
			button.setBackgroundId(backgroundId);
			button.invalidate();
		}
	}
}
