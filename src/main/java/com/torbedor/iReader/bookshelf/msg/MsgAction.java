/*
 * Receiver for header message actions. openMessage passes showFullOnline minus one and backAction
 * minus one as the last two arguments of openUrl.
 */
package com.torbedor.iReader.bookshelf.msg;

public interface MsgAction {
    public abstract void onMessageClick(Msg msg);

    public abstract void openUrl(String url, int navType, int requestCode);
}
