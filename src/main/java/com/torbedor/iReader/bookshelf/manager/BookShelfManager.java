/*
 * One map of book path to selection status for the whole process, shared by the shelf's edit mode
 * through getInstance. Every method that touches the map is synchronized on the instance.
 * getBookPaths returns a new set, so callers can walk it while others change the selection. A path
 * that was never set reads as 2, so after clearSelection every book reads as not selected.
 */
package com.torbedor.iReader.bookshelf.manager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The edit-mode selection of the shelf: book path to status, 1 selected, 2 not selected.
 */
public final class BookShelfManager {
    private static BookShelfManager instance;
    private final HashMap<String, Integer> selection = new HashMap<String, Integer>();

    public static synchronized BookShelfManager getInstance() {
        if (instance == null) {
            instance = new BookShelfManager();
        }
        return instance;
    }

    public synchronized void clearSelection() {
        selection.clear();
    }

    public synchronized int getSelectStatus(String path) {
        Integer status = selection.get(path);
        return status == null ? 2 : status.intValue();
    }

    public synchronized void setSelectStatus(String path, Integer status) {
        selection.put(path, status);
    }

    public boolean isSelected(String path) {
        return getSelectStatus(path) == 1;
    }

    public synchronized int getSelectedCount() {
        int count = 0;
        for (Integer status : selection.values()) {
            // Only status 1 counts; any other stored value is treated like 2.
            if (status.intValue() == 1) {
                count++;
            }
        }
        return count;
    }

    /** The selected paths only. */
    public synchronized Set<String> getBookPaths() {
        Set<String> paths = new HashSet<String>();
        for (Iterator<Map.Entry<String, Integer>> it = selection.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Integer> e = it.next();
            if (e.getValue().intValue() == 1) {
                paths.add(e.getKey());
            }
        }
        return paths;
    }

    public synchronized void removeBook(String path) {
        // A removed path reads as 2 again.
        selection.remove(path);
    }
}
