/*
 * The two constructors let the view be made in code or inflated from layout XML, which uses the
 * context-and-attributes form. It adds nothing to ImageView.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The cover image of a shelf book (layout bookshelf_bookitem). */
public class BookCoverImageView extends ImageView {
    public BookCoverImageView(Context context) {
        super(context);
    }

    public BookCoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
