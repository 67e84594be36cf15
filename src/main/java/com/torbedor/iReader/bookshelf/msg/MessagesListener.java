/*
 * Callback for a parsed message list; it receives null when the response is empty, not ok, or
 * unreadable.
 */
package com.torbedor.iReader.bookshelf.msg;

import java.util.ArrayList;

public interface MessagesListener {
    public abstract void onMessagesLoaded(ArrayList loaded);
}
