/*
 * A single callback, showPopupMenu, called when the index menu should appear.
 */
package com.torbedor.iReader.local.cache;

/** The list's fast-index gesture asks for the A-Z index. */
public interface PathSelectListener
{
    void showPopupMenu();
}
