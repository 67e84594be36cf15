/*
 * Plain data with no behaviour. The place is kept both as longs and as strings, and the two
 * Regions are set while drawing.
 */
package com.torbedor.iReader.read.Book;

/**
 * A highlight or note: one row of the highlight table.
 */
public class Bookmark {
    public long id;
    public long bookId;
    public int style;
    public int color;
    public long positionStartL;
    public long positionEndL;
    public String summary;
    public String remark;
    public String positionStart;
    public String positionEnd;

    /** Where the highlight and its note mark were last drawn on the page (for taps). */
    public android.graphics.Region highlightRegion;
    public android.graphics.Region markRegion;
}
