/*
 * Both callbacks receive the MarkItem of the bookmark that was touched.
 */
package com.torbedor.iReader.PDF.ui;

/** A bookmark of the contents screen chosen, or pressed long. */
interface ChapterListener {
    void onChapterSelected(MarkItem chapter);

    void onChapterLongPress(MarkItem chapter);
}
