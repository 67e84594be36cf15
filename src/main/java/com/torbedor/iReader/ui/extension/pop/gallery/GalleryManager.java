/*
 * Keeps one shared list of ModuleWatchers and passes each selection count to all of them.
 */
package com.torbedor.iReader.ui.extension.pop.gallery;

import java.util.ArrayList;

/**
 * The module bars on screen that follow the selection count: a screen registers its bars and
 * reports its count, and every registered bar enables or disables its count-driven buttons.
 */
public final class GalleryManager {
    /**
     * The single instance is created when the class loads.
     */
    private static final GalleryManager instance = new GalleryManager();
    private final ArrayList<ModuleWatcher> watchers = new ArrayList<ModuleWatcher>();

    private GalleryManager() {
    }

    public static GalleryManager getInstance() {
        return instance;
    }

    public synchronized void register(ModuleWatcher watcher) {
        // A watcher registered twice is kept once, so it is notified once per count.
        if (!watchers.contains(watcher)) {
            watchers.add(watcher);
        }
    }

    public synchronized void unregister(ModuleWatcher watcher) {
        watchers.remove(watcher);
    }

    /**
     * All three methods lock the manager, so register and unregister from other threads wait for a
     * notification round to end. A watcher that registers or unregisters from inside notifyWatcher
     * changes the list during the loop and gets ConcurrentModificationException.
     */
    public synchronized void setSelectedCount(int count) {
        for (ModuleWatcher watcher : watchers) {
            watcher.notifyWatcher(Integer.valueOf(count));
        }
    }
}
