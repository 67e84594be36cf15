/*
 * Set on ThicknessPalette as its listener; ThicknessClickListener calls it after framing the
 * chosen width.
 */
package com.torbedor.iReader.PDF.ui;

/** A pen width picked on the palette. */
interface ThicknessSelectCallback {
    void onThicknessSelected(float thickness);
}
