/*
 * Header click handler that ignores clicks while the view is paused. Otherwise it takes the
 * message on show, or the default one, advances or prunes the list, and then either hands the
 * message to the MsgAction listener when mode is 0 or opens its url.
 */
package com.torbedor.iReader.bookshelf.msg;

import android.view.View;


final class HeadClickListener implements View.OnClickListener {
    final BookShelfMsgView owner;

    HeadClickListener(BookShelfMsgView msgView) {
        owner = msgView;
    }

    public final void onClick(View view) {
        if (owner.paused) {
            return;
        }

        Msg msg = owner.findMessage(owner.currentId);
        if (msg == null) {
            msg = BookShelfMsgView.createDefaultMsg();
        }

        // If a captured message was on show, the view jumps to the first message. Otherwise a
        // non-default message whose afterClick is "Y" is removed from the list. In both cases msg
        // is still acted on below.
        if (owner.currentMsg != null) {
            owner.currentId = owner.nextMessage(null).getId();
            owner.currentMsg = null;
        }
        else if (!BookShelfMsgView.defaultId.equalsIgnoreCase(msg.getId())
                && msg.afterClick.equalsIgnoreCase("Y")) {
            owner.removeMessage(msg.getId());
        }

        if (msg.getMode() == 0)
        {
            owner.dispatchMessageClick(msg);
        } else
        {
            owner.openMessage(msg);
        }
    }
}
