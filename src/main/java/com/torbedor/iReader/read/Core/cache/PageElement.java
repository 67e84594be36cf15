/*
 * Base for elements such as pictures that a chapter item places into the renderer's lines; each
 * subclass lays itself out through layout, and getMaxWidth caps its width at the text area's
 * width.
 */
package com.torbedor.iReader.read.Core.cache;

import com.torbedor.iReader.read.Core.AbstractPageRenderer;
import com.torbedor.iReader.read.Core.Class.ElementMeta;

/**
 * An element laid out into the renderer's lines for a chapter item (its owner), such as a
 * picture; meta is where in the book it stands.
 */
abstract class PageElement {
    LineItem owner;
    ElementMeta meta;

    public abstract int layout(AbstractPageRenderer layout, boolean temp, boolean update);

    /** The widest it may be: a whole line of the text area. */
    final float getMaxWidth(AbstractPageRenderer layout) {
        return layout.getTextWidth();
    }
}
