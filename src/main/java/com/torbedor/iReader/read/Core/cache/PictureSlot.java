/*
 * Wraps an ImageElement2 as a PICTURE line piece, so TextLine measures and places it like text,
 * and paints the picture into its box when the line is drawn.
 */
package com.torbedor.iReader.read.Core.cache;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/** The box a picture takes in a line: a piece of the line of the picture's laid-out size. */
final class PictureSlot extends OverflowHandler {
    final ImageElement2 picture;

    PictureSlot(ImageElement2 picture, int width, int height) {
        super(ImageElement.PICTURE, picture.meta, width, height);
        this.picture = picture;
        item = picture.owner;
    }

    /** The picture stands on the line's baseline. */
    @Override
    void draw(Canvas canvas, Paint paint, float y) {
        // The box's bottom sits at the baseline plus the paint's descent, so top is that point
        // minus the box height.
        top = y + paint.descent() - getHeight();
        picture.draw(canvas, paint, new Rect((int) left, (int) top, (int) (left + getWidth()), (int) (top + getHeight())));
    }
}
