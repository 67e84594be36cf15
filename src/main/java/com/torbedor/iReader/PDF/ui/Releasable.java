/*
 * Lets a holder free page bitmaps without knowing the concrete view type.
 */
package com.torbedor.iReader.PDF.ui;

/** A view that holds page bitmaps it can let go of. */
interface Releasable {
    void release();
}
