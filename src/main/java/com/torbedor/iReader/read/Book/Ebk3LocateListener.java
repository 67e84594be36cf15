/*
 * Given to the locating code, it records the outcome on the owning Ebk3BookReader and wakes the
 * thread waiting on owner.waitLock.
 */
package com.torbedor.iReader.read.Book;

import com.torbedor.iReader.read.Core.Class.ElementMeta;
import com.torbedor.iReader.read.locate.LocateListener;

/** The search for the saved text of an EBK3 book ended: its place becomes the start, parsing goes on. */
final class Ebk3LocateListener implements LocateListener {
    final Ebk3BookReader owner;

    Ebk3LocateListener(Ebk3BookReader owner) {
        this.owner = owner;
    }

    @Override
    public final void onLocate(boolean found, ElementMeta place) {
        // Both fields are written before notify, so the woken thread can read them. When nothing
        // is found, currentChapter keeps its old value.
        owner.listenerNotified = found;
        if (found)
            owner.currentChapter = place;
        synchronized (owner.waitLock) {
            owner.waitLock.notify();
        }
    }
}
