/*
 * The control is passed along with the value, so one listener can serve several controls.
 */
package com.torbedor.iReader.ui.extension.view.listener;

import android.view.View;

/**
 * A new value chosen on an adjusting control (its − and + buttons); source is the control.
 */
public interface AdjustProgressListener {
    void adjustProgress(int value, View source);
}
