package com.torbedor.iReader.read.b.scroll;

import android.graphics.Canvas;

import com.torbedor.iReader.read.Core.Class.CursorInfo;

/** Something drawn under the text of the page: a selection and the range of text it covers. */
public interface SelectionLayer {
    void draw(Canvas canvas);

    CursorInfo getRange();
}
