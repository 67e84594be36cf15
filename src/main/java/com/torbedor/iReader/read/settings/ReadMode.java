/*
 * Two constants; FontConfig.setPageMode passes the chosen one to ReadSettings.setReadMode.
 */
package com.torbedor.iReader.read.settings;

/**
 * How the book is shown: page by page, or as one scrolling column.
 */
public enum ReadMode {
    Read, Scroll
}
