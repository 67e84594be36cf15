/*
 * Serializable record for one header message, saved to the message data file and passed to
 * MsgView_Activity as an intent extra. The setters bound backAction and showFullOnline to 0..5 and
 * parse the end time into epoch milliseconds. mode 0 sends clicks to the listener, and any other
 * value opens the url.
 */
package com.torbedor.iReader.bookshelf.msg;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class Msg implements Serializable {
    public String id;
    public String title;
    public int backAction;
    public String viewUrl;
    public int showFullOnline;
    public long endTime;
    public String afterClick;
    public int mode;

    public final int getBackAction() {
        return backAction;
    }

    public final void setBackAction(int value) {
        // An out-of-range value is reset to 0 rather than clamped, so 7 becomes 0.
        if (value < 0 || value > 5) {
            value = 0;
        }
        backAction = value;
    }

    public final int getShowFullOnline() {
        return showFullOnline;
    }

    /**
     * Clamped to the range: -2 becomes 0 and 9 becomes 5.
     */
    public final void setShowFullOnline(int value) {
        if (value < 0) {
            value = 0;
        }
        if (value > 5) {
            value = 5;
        }
        showFullOnline = value;
    }

    public final int getMode() {
        return mode;
    }

    public final void markAsFull() {
        mode = 1;
    }

    public final String getId() {
        return id;
    }

    public final void setId(String value) {
        id = value;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String value) {
        title = value;
    }

    public final void setUrl(String value) {
        viewUrl = value;
    }

    public final String getUrl() {
        return viewUrl;
    }

    /**
     * Parses with the default locale and time zone; text that cannot be parsed sets endTime to 0.
     */
    public final void setEndTime(String text) {
        try {
            endTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(text)
                    .getTime();
        } catch (ParseException e) {
            endTime = 0;
            e.printStackTrace();
        }
    }
}
