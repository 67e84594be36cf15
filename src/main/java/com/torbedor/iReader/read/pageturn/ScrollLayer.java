/*
 * PageRenderer implements it by storing the offset for its next frame.
 */
package com.torbedor.iReader.read.pageturn;

/** A GLLayer that scrolls: its first page moved up by offset pixels, the second following it. */
public interface ScrollLayer {
    void setScrollOffset(int offset);
}
