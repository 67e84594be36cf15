/*
 * bindPageView receives the view that takes the background page; getLayer supplies the place the
 * two page bitmaps go.
 */
package com.torbedor.iReader.read.pageturn.render;

import com.torbedor.iReader.read.pageturn.GLLayer;
import com.torbedor.iReader.read.pageturn.PageView;

/** The OpenGL renderer of a scroll animator: it takes the view the background page is set on. */
public interface AnimListener {
    void bindPageView(PageView view);

    /** The layer the scroll animator draws its pages on. */
    GLLayer getLayer();
}
