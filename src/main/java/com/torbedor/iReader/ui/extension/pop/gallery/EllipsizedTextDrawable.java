/*
 * Draws a centered, skin-colored label the same way CenterTextDrawable does. It also shortens the
 * text at construction so it fits the given width, and picks its typeface by passing the text
 * itself to ConfigManager.
 */
package com.torbedor.iReader.ui.extension.pop.gallery;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.ConfigManager;

public final class EllipsizedTextDrawable extends GalleryItemDrawable {
    private float baseline;
    private float width;
    private Paint paint;
    private String text;

    public EllipsizedTextDrawable(String text, int width) {
        this.text = text;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setTextAlign(Paint.Align.CENTER);
        this.paint.setTypeface(ConfigManager.getInstance().getTypeface(this.text));
        this.paint.setTextSize(AppContext.getContext().getResources().getDimension(R.dimen.pop__font_size__small));
        Paint.FontMetricsInt metrics = this.paint.getFontMetricsInt();
        this.baseline = (float) (((metrics.bottom - metrics.top) / 2) - metrics.bottom);
        this.colorRes = R.color.box__color__content_s;
        this.width = (float) width;
        float[] widths = new float[text.length()];
        this.paint.getTextWidths(text, widths);
        // Cut the text and append ".." when it is wider than the item
        if (((int) this.paint.measureText(text)) > width) {
            // Worked example: width 100 with ".." measuring 10 leaves a limit of 90. With each
            // character 20 wide, the running sum reaches 100 at cut 4, so substring(0, 3) keeps 60
            // pixels and the result measures 70. If the first character alone reaches the limit,
            // only ".." remains.
            int ellipsis_width = width - ((int) this.paint.measureText(".."));
            int cut = 0;
            int s = 0;
            while (cut < widths.length) {
                // The running sum is truncated to an int after each addition, so fractional widths
                // are dropped step by step.
                s = (int) (((float) s) + widths[cut]);
                if (s >= ellipsis_width) {
                    break;
                }
                cut++;
            }
            this.text = cut - 1 < 0 ? ".." : String.valueOf(text.substring(0, cut - 1)) + "..";
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        if (this.selected) {
            this.paint.setColor(AppContext.skinBase.getColor(this.colorRes));
        } else {
            this.paint.setColor(AppContext.skinBase.getColor(R.color.menu__color__content));
        }
        canvas.drawText(this.text, this.width / 2.0f, this.baseline + ((float) (canvas.getClipBounds().bottom / 2)), this.paint);
    }
}
