/*
 * Used as a listFiles filter only for its side effect: each .udd file whose name is not in the
 * kept set is deleted.
 */
package com.torbedor.iReader.datacollect;

import java.io.File;
import java.io.FileFilter;
import java.util.HashSet;

/**
 * Run over the log folder when a new day's log starts: deletes the day logs (".udd") whose names
 * are not among the kept ones. It accepts nothing.
 */
final class ExpiredLogFilter implements FileFilter {
    final OperationLogger owner;
    /**
     * Holds bare file names, which are matched against getName() and not against full paths.
     */
    private final HashSet kept;

    ExpiredLogFilter(OperationLogger owner, HashSet kept) {
        this.owner = owner;
        this.kept = kept;
    }

    @Override
    public final boolean accept(File file) {
        if (file.getName().endsWith(".udd") && !kept.contains(file.getName())) {
            file.delete();
        }
        // Returning false keeps the listFiles result empty.
        return false;
    }
}
