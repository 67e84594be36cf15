/*
 * Holds the URL and the two saved scroll values that reopen a web-view book.
 */
package com.torbedor.iReader.read.Core.Class;

/**
 * Where a web-view book opens (message 401): the page URL and the two saved scroll values the
 * reader restores, percent (across) and pageCount (down).
 */
public class PagePosition {
    public String url;
    public float percent;
    public float pageCount;
}
