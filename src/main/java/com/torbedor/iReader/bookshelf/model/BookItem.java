/*
 * A mutable shelf-book record. Its select status is kept in a byte and, when the cover view draws
 * a CoverDrawable, copied to that drawable so the overlay follows the model.
 */
package com.torbedor.iReader.bookshelf.model;

import android.widget.ImageView;

import com.torbedor.iReader.bookshelf.manager.CoverDrawable;

/**
 * One book on the shelf, read from its booklist row, with the cover view that shows it and its
 * edit-mode status (1 selected, 2 not selected, 3 no overlay).
 */
public class BookItem {
    public int dbId;
    public String name;
    public int fileType;
    public boolean useCoverFile;
    public String coverPath;
    public String filePath;
    public int bookId;
    public boolean hasNewChapters;
    public BookState state;
    public byte status;
    public ImageView coverView;
    public int stateId;
    public boolean coverChanged;

    /**
     * The int is narrowed to a byte. The drawable is updated only when the view exists and draws a
     * CoverDrawable; otherwise only the field changes.
     */
    public void setSelectStatus(int status) {
        this.status = (byte) status;
        if (coverView != null && coverView.getDrawable() instanceof CoverDrawable) {
            ((CoverDrawable) coverView.getDrawable()).setStatus(this.status);
        }
    }

    public void setSelected(boolean selected) {
        // true gives 1 and false gives 2; status 3 (no overlay) can only be set through
        // setSelectStatus.
        setSelectStatus(selected ? 1 : 2);
    }
}
