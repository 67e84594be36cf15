/*
 * Gives each scroll page its own new PageCursor, made per instance, alongside the DrawTarget
 * passed in, so no two pages share a position.
 */
package com.torbedor.iReader.read.b.scroll;

import com.torbedor.iReader.read.Core.PageCursor;
import com.torbedor.iReader.read.pageturn.DrawTarget;

/** A page of the scroll: where it is in the book and the bitmap it is drawn in. */
final class PageLayout {
    final PageCursor position = new PageCursor();
    final DrawTarget target;

    PageLayout(DrawTarget target) {
        this.target = target;
    }
}
