/*
 * Holds one shared instance and two static hooks, one for creating extra tables and one for
 * upgrading them. Both bodies are empty, so calling either one changes nothing in the database.
 */
package com.torbedor.iReader.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Tables of iReader.db beyond the book, mark, highlight, download and history tables, and the
 * steps from older schema versions. Version 11 is the only schema this app knows, so there are
 * none yet.
 */
public final class DatabaseMaintainer {
    private static final DatabaseMaintainer instance = new DatabaseMaintainer();

    public static DatabaseMaintainer getInstance() {
        return instance;
    }

    public static void createTables(SQLiteDatabase db) {
    }

    public static void upgradeTables() {
    }
}
