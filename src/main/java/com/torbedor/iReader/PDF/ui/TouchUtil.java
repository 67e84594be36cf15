/*
 * Static helper; getPointerCount returns how many pointers the event holds, for example 2 during a
 * pinch.
 */
package com.torbedor.iReader.PDF.ui;

import android.view.MotionEvent;

/** Touch helpers of the page gallery. */
final class TouchUtil {
    private TouchUtil() {
    }

    static int getPointerCount(MotionEvent event) {
        return event.getPointerCount();
    }
}
