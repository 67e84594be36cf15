/*
 * Receives the folder chosen in the path pop-up.
 */
package com.torbedor.iReader.ui.extension.pop;

/** A folder was chosen in the path pop-up. */
public interface PathSelectListener {
    void onPathSelected(PathNode node);
}
