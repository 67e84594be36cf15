/*
 * Holds a start place and an end place, each an ElementMeta that this object owns, and reads or
 * writes their chapter, element and offset through a boolean that picks which end. The setters
 * copy values into the owned objects, so a caller's object is never shared. intersect, equals and
 * hashCode compare ranges only by chapter, element and offset.
 */
package com.torbedor.iReader.read.Core.Class;

/**
 * The two ends of a page or a selection: true is the start, false the end (the place just
 * after the last character).
 */
public class CursorInfo {
    private final ElementMeta start = new ElementMeta();
    private final ElementMeta end = new ElementMeta();

    /**
     * Returns the owned object itself, so changing the returned object changes this range.
     */
    public ElementMeta getElement(boolean first) {
        return first ? start : end;
    }

    public void setElement(boolean first, ElementMeta meta) {
        getElement(first).set(meta);
    }

    public int getChapterIndex(boolean first) {
        return getElement(first).chapter;
    }

    public void setChapterIndex(boolean first, int chapter) {
        getElement(first).chapter = chapter;
    }

    public int getLineIndex(boolean first) {
        return getElement(first).paragraph;
    }

    public void setLineIndex(boolean first, int line) {
        getElement(first).paragraph = line;
    }

    public int getLineOffset(boolean first) {
        return getElement(first).offset;
    }

    public void setLineOffset(boolean first, int offset) {
        getElement(first).offset = offset;
    }

    /** An end that lies before the start is moved onto the start. */
    public void normalize() {
        if (ElementMeta.compare(end, start) < 0)
            end.set(start);
    }

    /** The part two ranges share, null when they share none. */
    public static CursorInfo intersect(CursorInfo a, CursorInfo b) {
        // The later of the two starts and the earlier of the two ends bound the shared part: in
        // one element, offsets [1,5) and [3,8) give [3,5).
        ElementMeta from = ElementMeta.compare(a.start, b.start) >= 0 ? a.start : b.start;
        ElementMeta to = ElementMeta.compare(a.end, b.end) <= 0 ? a.end : b.end;
        // Ranges that only touch, such as [1,3) and [3,5), share nothing and give null.
        if (ElementMeta.compare(from, to) >= 0)
            return null;
        CursorInfo range = new CursorInfo();
        range.setElement(true, from);
        range.setElement(false, to);
        return range;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CursorInfo && ElementMeta.compare(start, ((CursorInfo) o).start) == 0
                && ElementMeta.compare(end, ((CursorInfo) o).end) == 0;
    }

    @Override
    public int hashCode() {
        // Built from the same three fields that compare uses, so equal ranges always get equal
        // hashes.
        return start.toKey().hashCode() * 31 + end.toKey().hashCode();
    }
}
