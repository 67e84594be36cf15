package com.torbedor.iReader.PDF.ui;

/** A colour picked on the palette. */
interface ColorSelectCallback {
    void onColorSelected(int color);
}
