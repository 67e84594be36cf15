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
        this.shelf.popupMenu.reset();
        if ( this.shelf.bookShelfView != null
                && !this.shelf.bookShelfView.isActive() )
        {
            if ( this.shelf.headerView != null )
            {
                this.shelf.headerView.requestFocus();
            }
        }
    }
}
