/*
 * Animation that rotates the view about the vertical axis with Camera.rotateY, interpolating from
 * fromDegrees to toDegrees. The matrix is shifted by centerY so the turn is centred at that
 * height. When the angle crosses 90 degrees in the direction set by opening, the image is swapped
 * once.
 */
package com.torbedor.iReader.ui.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

/**
 * Turns a view about its left edge (the Y axis, at height centerY) from one angle to another, as
 * a cover opening or closing; halfway, at 90 degrees, the view shows the other side (the page
 * image when opening, the cover when closing).
 */
final class PageFlipAnimation extends Animation {
    private final float fromDegrees;
    private final float toDegrees;
    private final float centerY;
    private final boolean opening;
    private final ImageView view;
    private final BitmapDrawable page;
    private final Camera camera = new Camera();
    /**
     * Guards the one-time swap, so the drawable is set on at most one frame.
     */
    private boolean swapped;

    PageFlipAnimation(float fromDegrees, float toDegrees, float centerY, boolean opening, ImageView view, BitmapDrawable page) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerY = centerY;
        this.opening = opening;
        this.view = view;
        this.page = page;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // A linear blend of the two angles: from 0 to -180, an interpolatedTime of 0.5 gives -90.
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
        // Opening swaps once |degrees| reaches 90. Closing swaps as soon as |degrees| drops below
        // 90, so a 180-to-0 turn swaps as it passes 90.
        if (!swapped && Math.abs(degrees) >= 90.0f == opening) {
            swapped = true;
            // With no page the view keeps its drawable, but swapped is still set.
            if (page != null) {
                view.setImageDrawable(page);
            }
        }
        Matrix matrix = t.getMatrix();
        // save and restore keep each frame's rotation from adding onto the last.
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // preTranslate moves the axis point to the origin before the rotation, and postTranslate
        // moves it back.
        matrix.preTranslate(0.0f, -centerY);
        matrix.postTranslate(0.0f, centerY);
    }
}
