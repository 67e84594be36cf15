/*
 * Only draw and getRange must be implemented; every scroll method has an empty default, so a
 * selection writes just those two and ignores scroll calls. Without an override, getProgress
 * reports 0 and isAnimating false.
 */
package com.torbedor.iReader.read.b.scroll;

import android.content.Context;
import android.graphics.Canvas;
import android.view.SurfaceView;

import com.torbedor.iReader.read.Core.Class.CursorInfo;
import com.torbedor.iReader.read.pageturn.render.AnimListener;

/**
 * Something drawn with the text of the page: a selection and the range of text it covers, or a
 * scroll animator moving the pages under the reader (whose calls a selection ignores).
 */
public interface SelectionLayer {
    void draw(Canvas canvas);

    CursorInfo getRange();

    /**
     * Drag, fling, view and lifecycle calls default to no-ops, so callers can make them on any
     * layer without checking its type.
     */
    default void setSpeed(int speed) {
    }

    default void onDrag(int offset, int type) {
    }

    default void onFling(Context context, float velocityY) {
    }

    default void attachView(SurfaceView view, AnimListener listener) {
    }

    default void setListener(PageListener listener) {
    }

    default void setPaused(boolean paused) {
    }

    default void stopAnimation(boolean stop) {
    }

    default void detachView() {
    }

    default float getProgress() {
        return 0.0F;
    }

    default void startScroll() {
    }

    default void release() {
    }

    default void markRefreshPending() {
    }

    default void onResume() {
    }

    default boolean isAnimating() {
        return false;
    }

    /** Draws the page on show again, after its style changed. */
    default void redrawCurrent() {
    }
}
