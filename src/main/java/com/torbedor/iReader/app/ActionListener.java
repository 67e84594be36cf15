/*
 * A callback that receives the single result object of an action.
 */
package com.torbedor.iReader.app;

/**
 * Called back with the result object of an action (a download, a request, a dialog's tag).
 */
public interface ActionListener {
    void onAction(Object data);
}
