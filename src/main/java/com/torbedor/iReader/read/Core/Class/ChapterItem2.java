/*
 * Holds the two screen points where a selection begins and ends.
 */
package com.torbedor.iReader.read.Core.Class;

import android.graphics.Point;

/** A selection on the screen: where its first character starts and its last one ends. */
public class ChapterItem2 {
    public Point start;
    public Point end;
}
