/*
 * Wraps an OverScroller in synchronized methods, so one thread can start or abort a fling while
 * another polls its position.
 */
package com.torbedor.iReader.read.b.scroll;

import android.content.Context;
import android.widget.OverScroller;

/** The fling of a scroll: a y value that slows down from the given speed. */
final class FlingScroller {
    private final OverScroller scroller;

    FlingScroller(Context context) {
        scroller = new OverScroller(context);
    }

    synchronized void start(int startY, int velocity) {
        // The x start, speed and bounds are zero, so only y changes; the Integer.MIN_VALUE to
        // MAX_VALUE bounds let y run without reaching an edge.
        scroller.fling(0, startY, 0, velocity, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    synchronized void abort() {
        scroller.forceFinished(true);
    }

    /** Moves the value to its place at this time; false once the fling is over. */
    synchronized boolean hasMore() {
        return scroller.computeScrollOffset();
    }

    synchronized int getCurrY() {
        return scroller.getCurrY();
    }
}
