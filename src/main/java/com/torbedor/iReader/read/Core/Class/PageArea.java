/*
 * Describes one line's share of a selection: the selected text, the top-left and bottom-right
 * corners of that text on the page, and the book offsets of its first character and of the place
 * just after its last.
 */
package com.torbedor.iReader.read.Core.Class;

import android.graphics.Point;

/**
 * The part of a line a selection covers: its text, its corners on the page and the character
 * offsets of its ends.
 */
public class PageArea {
    public static final class Bounds {
        public Point start = new Point();
        public Point end = new Point();
    }

    public static final class Offsets {
        private int start, end;

        public void setOffset(boolean first, int offset) {
            if (first)
                start = offset;
            else
                end = offset;
        }

        public int getOffset(boolean first) {
            return first ? start : end;
        }
    }

    public Bounds bounds = new Bounds();
    public String text = "";
    public Offsets offsets = new Offsets();
}
