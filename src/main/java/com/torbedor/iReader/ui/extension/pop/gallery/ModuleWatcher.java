/*
 * Receives values that GalleryManager sends out.
 */
package com.torbedor.iReader.ui.extension.pop.gallery;

/**
 * A view told of a change by GalleryManager (the selection count, an Integer).
 */
public interface ModuleWatcher {
    void notifyWatcher(Object value);
}
