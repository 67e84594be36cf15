/*
 * Serializable value object for one notification. NotifyStore saves and loads these through Java
 * object serialization.
 */
package com.torbedor.iReader.service;

import java.io.Serializable;

/**
 * One notification fetched from the server: its title and text, its type (1 online page, 2 web
 * page, 3-5 in the app, 5 a book update) and the URI it opens; id is the notification's id.
 */
public class NotifyItem implements Serializable {
    /**
     * Fixed, so items already in notify.data still deserialize after the class is rebuilt, as long
     * as the field types stay compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The constructor leaves this at 0, and nothing shown here sets it.
     */
    public int id;
    public int type;
    public String title;
    public String content;
    public String url;

    public NotifyItem(String title, String content, int type, String url) {
        this.title = title;
        this.content = content;
        this.type = type;
        this.url = url;
    }
}
