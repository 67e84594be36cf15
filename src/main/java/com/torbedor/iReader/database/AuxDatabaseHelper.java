/*
 * Opens the SQLite file iReader_download.db at schema version 1. When the file is first created,
 * it makes the update-download table and the PDF mark table in it.
 */
package com.torbedor.iReader.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.iReader.PDF.ui.MarkManager;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.update.UpdateDownloadDao;

/**
 * Opens the auxiliary database, which holds the appdownload table of app, plug-in and update
 * downloads.
 */
public final class AuxDatabaseHelper extends SQLiteOpenHelper {
    public AuxDatabaseHelper() {
        super(AppContext.getContext(), "iReader_download.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(UpdateDownloadDao.createTableSql());
        db.execSQL(MarkManager.createTableSql());
    }

    /**
     * The empty upgrade leaves existing tables as they are, so raising the version passed to super
     * would change nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
