package com.ixvelia.alvavex.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Common interface for persisting an object in the database.
 */
public interface Persistable {

	/**
	 * An implementation writes itself using the given open database.
	 */
	public long insert(SQLiteDatabase db);

	public boolean update(SQLiteDatabase db);

	public long getId();

}
