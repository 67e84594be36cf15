/*
 * Holds the plain data of one folder row or one scan choice.
 */
package com.torbedor.iReader.ui.extension.pop;

/** A folder of the path pop-up: its name, its depth and its path (ending in "/"). */
public final class PathNode {
    public boolean selected;
    public String name;
    public int level;
    public String path;
}
