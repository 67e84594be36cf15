/*
 * Posted by refreshTitle; it sets the header text to the title of the message that currentId
 * selects. The text stays unchanged when the list is null or no message matches.
 */
package com.torbedor.iReader.bookshelf.msg;

final class TitleRefresher implements Runnable {
    final BookShelfMsgView owner;

    TitleRefresher(BookShelfMsgView msgView) {
        owner = msgView;
    }

    public final void run() {

        if (owner.messages == null) {
            return;
        }

        Msg msg = owner.findMessage(owner.currentId);
        if (msg != null) {
            owner.titleView.setText(msg.getTitle());
            owner.titleView.invalidate();
        }
    }
}
