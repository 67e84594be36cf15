/*
 * Reacts to message-box clicks and link requests coming from the bookshelf. Both handlers first
 * take the owning ActivityBookShelf out of edit mode, sliding out its edit popup when one is
 * showing. onMessageClick then opens MsgView_Activity with the message attached, and openUrl opens
 * ActivityOnline.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Intent;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.bookshelf.msg.Msg;
import com.torbedor.iReader.bookshelf.msg.MsgAction;
import com.torbedor.iReader.bookshelf.msg.MsgView_Activity;
import com.torbedor.iReader.online.ui.ActivityOnline;

final class ShelfMsgListener implements MsgAction
{
    final ActivityBookShelf shelf;

    ShelfMsgListener( ActivityBookShelf shelf )
    {
        this.shelf = shelf;
    }

    @Override
    public final void onMessageClick( Msg msg )
    {
        // The popup is slid out only in Edit mode and only when it exists, but the next line
        // always sets the mode to Pub, so the shelf never stays in edit mode after this handler
        // runs.
        if ( this.shelf.editMode == ShelfMode.Edit )
        {
            if ( this.shelf.editPop != null )
            {
                this.shelf.editPop.slideOut();
            }
        }
        this.shelf.editMode = ShelfMode.Pub;
        Intent intent = new Intent( AppContext.getCurrentActivity(), MsgView_Activity.class );
        intent.putExtra( "BookShelf_MsgBox", msg );
        AppContext.getCurrentActivity().startActivity( intent );
    }

    @Override
    public final void openUrl( String url, int navType, int requestCode )
    {
        if ( this.shelf.editMode == ShelfMode.Edit )
        {
            if ( this.shelf.editPop != null )
            {
                this.shelf.editPop.slideOut();
            }
        }
        this.shelf.editMode = ShelfMode.Pub;
        // A requestCode of -1 starts the online activity without a result code; any other value,
        // including 0, goes through startWithCode.
        if ( requestCode == -1 )
        {
            ActivityOnline.start( url, navType );
        }
        else
        {
            ActivityOnline.startWithCode( url, navType, requestCode );
        }
    }
}
