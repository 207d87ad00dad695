package com.ixdetec.bqmmplugin.rc.baseframe.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Called when the database is opened with a newer version than the one on disk.
 */
public interface DbUpdateListener {
    /**
     * Only called when a listener was set through DbHelper.init before the database was first
     * opened.
     */
    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
