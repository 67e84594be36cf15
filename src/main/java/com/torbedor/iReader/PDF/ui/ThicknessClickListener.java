/*
 * One listener is shared by every width button of the palette; each button's tag holds its width
 * as a Float.
 */
package com.torbedor.iReader.PDF.ui;

import android.view.View;

/** A pen width tapped: it is framed and the width goes to the palette's listener. */
final class ThicknessClickListener implements View.OnClickListener {
    final ThicknessPalette palette;

    ThicknessClickListener(ThicknessPalette palette) {
        this.palette = palette;
    }

    @Override
    public final void onClick(View v) {
        // The tag must be a Float or the cast throws. The palette frames the chosen width before
        // its listener hears of the choice.
        float thickness = ((Float) v.getTag()).floatValue();
        this.palette.selectThickness(thickness);
        if (this.palette.listener != null) {
            this.palette.listener.onThicknessSelected(thickness);
        }
    }
}
