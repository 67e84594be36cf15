/*
 * A lazily created singleton whose requestListener is null until prepare sets it. prepare chooses
 * the shown shelf header's parser when a header exists.
 */
package com.torbedor.iReader.bookshelf.msg;

/**
 * Hands fetched messages to the shelf header: the request's listener is the header's parser.
 */
public final class MsgManager {
    private static MsgManager instance;
    public MsgResponseHandler requestListener;

    /**
     * Synchronized so that two threads cannot each create an instance.
     */
    public static synchronized MsgManager getInstance() {
        if (instance == null) {
            instance = new MsgManager();
        }
        return instance;
    }

    /** Takes the parser of the shelf header, or one of its own before the shelf is shown. */
    public void prepare() {
        BookShelfMsgView view = BookShelfMsgView.getInstance();
        // The header singleton is read again on each call, so calling prepare after the shelf is
        // shown switches to the header's parser.
        requestListener = view != null ? view.parser : new MsgResponseHandler();
    }
}
