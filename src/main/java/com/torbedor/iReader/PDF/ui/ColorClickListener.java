/*
 * One instance serves every swatch; each swatch view must carry its colour as an Integer tag,
 * which is read on click.
 */
package com.torbedor.iReader.PDF.ui;

import android.view.View;

/** A colour swatch tapped: it is framed and the colour goes to the palette's listener. */
final class ColorClickListener implements View.OnClickListener {
    final ColorPalette palette;

    ColorClickListener(ColorPalette palette) {
        this.palette = palette;
    }

    @Override
    public final void onClick(View v) {
        // A view without an Integer tag throws here.
        int color = ((Integer) v.getTag()).intValue();
        this.palette.selectColor(color);
        // The palette's listener is optional; the swatch is framed even when no listener is set.
        if (this.palette.listener != null) {
            this.palette.listener.onColorSelected(color);
        }
    }
}
