/*
 * When the shelf popup closes while the book shelf view is not open, focus goes back to the header
 * view; a null view is skipped.
 */
package com.torbedor.iReader.bookshelf.ui;

import com.torbedor.iReader.ui.extension.pop.gallery.PopCallback;

final class ShelfPopupListener implements PopCallback
{
    final ActivityBookShelf shelf;

    ShelfPopupListener( ActivityBookShelf shelf )
    {
        this.shelf = shelf;
    }

    @Override
    public final void onDismiss()
    {
        if ( this.shelf.bookShelfView != null
                && !this.shelf.bookShelfView.isOpen() )
        {
            if ( this.shelf.headerView != null )
            {
                this.shelf.headerView.requestFocus();
            }
        }
    }
}
