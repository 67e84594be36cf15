/*
 * Lays out one ThicknessButton per thickness in a horizontal row, and frames the button of the
 * selected thickness. Each button gets the icon of the same index and carries its thickness as a
 * Float tag. selectThickness tells buttons apart by that tag.
 */
package com.torbedor.iReader.PDF.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.util.DisplayUtil;

public final class ThicknessPalette extends LinearLayout {
	ThicknessSelectCallback listener;
	private float[] thicknesses = null;
	private int[] iconIds;
	private int selectedIndex;
	private int selectedDrawable;
	private View.OnClickListener clickListener = new ThicknessClickListener(this);

	public ThicknessPalette(Context context,
			float[] thicknesses, int selectedIndex,
			ThicknessSelectCallback listener,
			int[] iconIds) {
		super(context);
		this.listener = listener;
		this.thicknesses = thicknesses;
		this.selectedIndex = selectedIndex;
		this.selectedDrawable = R.drawable.style_select;
		this.iconIds = iconIds;
		buildButtons(context);
	}

	/**
	 * Requires iconIds to have an entry for each thickness and selectedIndex to be a valid index
	 * into thicknesses.
	 */
	private void buildButtons(Context context) {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,DisplayUtil.dipToPixel(context, 40));
		params.gravity = Gravity.CENTER;
		params.weight = 1.0F;
		final int dp10 = DisplayUtil.dipToPixel(context, 10);
		params.leftMargin = dp10;
		params.rightMargin = dp10;
		params.topMargin = dp10;
		params.bottomMargin = dp10;
		int l = this.thicknesses == null ? 0 : this.thicknesses.length;
		if (l == 0) {
			return;
		}
		for (int i = 0; i < l; i++) {
			ThicknessButton thickness = new ThicknessButton(context);
			thickness.setLayoutParams(params);
			thickness.setIcon(getContext().getResources().getDrawable(
					this.iconIds[i]));
			thickness.setTag(Float.valueOf(this.thicknesses[i]));
			addView(thickness);
			thickness.setOnClickListener(clickListener);
		}
		setOrientation(LinearLayout.HORIZONTAL);
		selectThickness(this.thicknesses[this.selectedIndex]);
	}

	/**
	 * Compares with exact float equality, so only a tag with the identical value is framed; every
	 * other button is cleared and all are redrawn.
	 */
	public final void selectThickness(float thickness) {
		int n = getChildCount();
		for (int i = 0; i < n; i++) {
			ThicknessButton button = (ThicknessButton) getChildAt(i);
			float f = ((Float) button.getTag()).floatValue();
			int backgroundId = thickness == f ? this.selectedDrawable : 0;
			button.setBackgroundId(backgroundId);
			button.invalidate();
		}
	}
}
