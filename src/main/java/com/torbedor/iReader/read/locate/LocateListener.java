/*
 * Called on TextLocator's worker thread rather than the main thread, so UI work done here must be
 * posted.
 */
package com.torbedor.iReader.read.locate;

import com.torbedor.iReader.read.Core.Class.ElementMeta;

/** The end of a TextLocator search: the place of the text when found, else null. */
public interface LocateListener {
    void onLocate(boolean found, ElementMeta place);
}
