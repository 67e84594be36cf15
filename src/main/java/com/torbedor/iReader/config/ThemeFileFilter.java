/*
 * Used with a folder listing for its side effect: each name is checked against three theme arrays
 * and the file is deleted on a match. Returning false keeps every name out of the result.
 */
package com.torbedor.iReader.config;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

/**
 * Run over the skin folder before the bundled themes are written again: deletes the earlier copies
 * of the bundled theme files, so the new ones take their place. It accepts nothing.
 */
final class ThemeFileFilter implements FilenameFilter {
    final InternalBookLoader owner;

    ThemeFileFilter(InternalBookLoader owner) {
        this.owner = owner;
    }

    @Override
    public final boolean accept(File dir, String name) {
        // The string arrays are loaded from resources again for each name checked.
        int[] lists = { R.array.theme_list3, R.array.theme_list7, R.array.theme_list10 };
        for (int list : lists) {
            if (Arrays.asList(AppContext.getResources().getStringArray(list)).contains(name)) {
                // The delete result is ignored, so a file that cannot be removed stays in place.
                new File(dir, name).delete();
                // One match is enough; the remaining lists are not searched.
                break;
            }
        }
        return false;
    }
}
