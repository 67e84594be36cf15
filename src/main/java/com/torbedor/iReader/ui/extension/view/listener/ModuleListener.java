/*
 * Receives the ModuleEvent itself rather than an index, so the listener needs no knowledge of the
 * bar's layout.
 */
package com.torbedor.iReader.ui.extension.view.listener;

import com.torbedor.iReader.bookshelf.manager.ModuleEvent;

/**
 * A click on a button of a module bar; the event is the module the button was built from.
 */
public interface ModuleListener {
    void onModuleClick(ModuleEvent event);
}
