/*
 * Holds a single text field, info, with no logic of its own.
 */
package com.torbedor.iReader.online.download;

/**
 * One row of the history table.
 */
public class HistoryItem {
    public String info;
}
