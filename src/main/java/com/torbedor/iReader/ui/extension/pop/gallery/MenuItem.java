/*
 * Holds the label, icon resource, id and visibility of one pop-up menu cell.
 */
package com.torbedor.iReader.ui.extension.pop.gallery;

/**
 * One cell of a pop-up menu: its label, icon and id (what a click does).
 */
public final class MenuItem {
    public CharSequence title;
    public int iconRes;
    public int id;
    /**
     * The constructor leaves visibility at 0.
     */
    public int visibility;

    public MenuItem(String title, int iconRes, int id) {
        this.title = title;
        this.iconRes = iconRes;
        this.id = id;
    }
}
