/*
 * Receives notice that a pop-up was dismissed.
 */
package com.torbedor.iReader.ui.extension.pop.gallery;

/**
 * Told when a pop-up has gone.
 */
public interface PopCallback {
    void onDismiss();
}
