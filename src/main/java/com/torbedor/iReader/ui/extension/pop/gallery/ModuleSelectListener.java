/*
 * Defines the chapter pop-up's callbacks for tab choice, entry opening and entry selection.
 */
package com.torbedor.iReader.ui.extension.pop.gallery;

import com.torbedor.iReader.read.highlight.ReadBaseAdapter;

/**
 * The chapter/mark/note pop-up's callbacks: a tab chosen (1 chapters, 2 marks, 3 notes), an entry
 * opened, an entry picked for the menu.
 */
public interface ModuleSelectListener {
    void onMenuSelected(byte type);

    /**
     * Called for a plain tap as well, by ItemClickListener.
     */
    void onItemLongClick(ReadBaseAdapter adapter, byte type, int position);

    void onItemSelect(ReadBaseAdapter adapter, int position);
}
