/*
 * Holds the two ends of a drag. Only the x values decide the turn, and an equal x counts as not
 * forward.
 */
package com.torbedor.iReader.read.Core.Class;

import android.graphics.Point;

/** Where a drag on the page began and where it is now. */
public class PointPair {
    public Point start = new Point();
    public Point end = new Point();

    /** A drag towards the left turns forward. */
    public boolean isForward() {
        return end.x < start.x;
    }
}
