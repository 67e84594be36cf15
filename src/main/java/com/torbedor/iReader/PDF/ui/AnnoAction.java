/*
 * The actions DrawView.dispatchAnno switches on; BeginEdit leads to no action there.
 */
package com.torbedor.iReader.PDF.ui;

/** What an annotation event asks of the drawing. */
enum AnnoAction {
    BeginEdit, EndEdit, Palette, Eraser, Thickness
}
