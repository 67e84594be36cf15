/*
 * Checks the tapped tab in the chapter pop-up's module bar and tells the pop-up's listener which
 * tab type was chosen.
 */
package com.torbedor.iReader.ui.extension.pop;

import com.torbedor.iReader.bookshelf.manager.ModuleEvent;
import com.torbedor.iReader.ui.extension.view.listener.ModuleListener;

/**
 * A tab of the chapter pop-up's bar: the tab is checked and the pop-up's listener gets its type.
 */
final class ModuleClickListener implements ModuleListener {
    final PopChapList pop;

    ModuleClickListener(PopChapList pop) {
        this.pop = pop;
    }

    @Override
    public final void onModuleClick(ModuleEvent event) {
        // The bar's checked tab changes whether or not a listener is set.
        pop.moduleBar.checkedModule(event.type);
        if (pop.moduleListener != null) {
            // The narrowing to byte keeps only the low 8 bits of event.type; the tab types 1 to 3
            // pass unchanged.
            pop.moduleListener.onMenuSelected((byte) event.type);
        }
    }
}
