/*
 * Forwards each touch on a gallery to the group's gesture detector and then leaves it unconsumed,
 * so the gallery's own scrolling and clicks still run.
 */
package com.torbedor.iReader.ui.extension.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Lets the group's gesture detector see the gallery's touches; the gallery still handles them.
 */
final class GalleryTouchListener implements View.OnTouchListener {
    final GroupGallery group;

    GalleryTouchListener(GroupGallery group) {
        this.group = group;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        this.group.gestureDetector.onTouchEvent(event);
        return false;
    }
}
