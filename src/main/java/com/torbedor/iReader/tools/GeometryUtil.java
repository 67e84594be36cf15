/*
 * Static helpers for measuring the move between two touch points.
 */
package com.torbedor.iReader.tools;

import android.graphics.Point;

/** Distances and directions of touch moves. */
public final class GeometryUtil {
    private GeometryUtil() {
    }

    public static int getDistance(Point a, Point b) {
        // Euclidean distance truncated to int: (0,0) to (3,4) gives 5.
        return (int) Math.hypot(b.x - a.x, b.y - a.y);
    }

    /** How much more the move goes across than down: |dx| / |dy|. */
    public static float getRatio(Point a, Point b) {
        // Float division, so dy of 0 gives Infinity, or NaN when dx is also 0.
        return Math.abs(b.x - a.x) / (float) Math.abs(b.y - a.y);
    }
}
