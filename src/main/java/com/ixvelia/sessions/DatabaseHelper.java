/*
 * Creates and opens the SQLite file for tracked sessions, where screens and events rows point to
 * their session through session_id. onCreate builds all three tables when the file is first made.
 * insert opens one shared writable handle on demand and keeps it in the database field, which
 * other classes also use directly, and the static close helper shuts that handle.
 */
package com.ixvelia.sessions;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local store of sessions and of the screens and events tagged in them. Times are
 * milliseconds since the epoch; a null flushed_at means the row has not been flushed yet.
 */
final class DatabaseHelper extends SQLiteOpenHelper
{
    /**
     * Null until the first insert opens the database. SessionCloseTask closes it.
     */
    SQLiteDatabase database;

    DatabaseHelper(Context context)
    {
        // The null factory means the default cursor is used; the schema version is 1, so onUpgrade
        // runs only if this number is raised.
        super(context, "sessions.sqlite", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE sessions (_id INTEGER PRIMARY KEY AUTOINCREMENT, app_key TEXT NOT NULL, opened_at INTEGER NOT NULL, closed_at INTEGER, flushed_at INTEGER);");
        db.execSQL("CREATE TABLE screens (_id INTEGER PRIMARY KEY AUTOINCREMENT, session_id INTEGER NOT NULL REFERENCES sessions (_id), name TEXT NOT NULL, tagged_at INTEGER NOT NULL, flushed_at INTEGER);");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, session_id INTEGER NOT NULL REFERENCES sessions (_id), name TEXT NOT NULL, attributes TEXT, tagged_at INTEGER NOT NULL, flushed_at INTEGER);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Version 1 is the only version, so there is nothing to upgrade.
    }

    /**
     * Opens the database on first use. Returns the new row id, or -1 if the row was not stored.
     */
    final long insert(String table, ContentValues values)
    {
        // Also reopens after the handle was closed, so an insert after SessionCloseTask gets a
        // fresh handle instead of failing.
        if (database == null || !database.isOpen())
        {
            database = getWritableDatabase();
        }
        return database.insert(table, null, values);
    }

    /**
     * Accepts null and an already closed database.
     */
    static void close(SQLiteDatabase db)
    {
        if (db != null && db.isOpen())
        {
            db.close();
        }
    }
}
