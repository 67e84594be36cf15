/*
 * Mutable event: the action is fixed at construction, while color and thickness stay zero until
 * set, and DrawView reads them for Palette and Thickness.
 */
package com.torbedor.iReader.PDF.ui;

/** An annotation event: its action and, for the pen, its colour or thickness. */
final class AnnoEvent {
    final AnnoAction action;
    int color;
    float thickness;

    AnnoEvent(AnnoAction action) {
        this.action = action;
    }

    void setColor(int color) {
        this.color = color;
    }

    void setThickness(float thickness) {
        this.thickness = thickness;
    }
}
