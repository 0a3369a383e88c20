/*
 * A store that keeps its settings in the push core's database: onCreate prepares its tables,
 * loadAll reads them in, persistAll writes them out.
 */
package com.igexin.push.core.storage;

import android.database.sqlite.SQLiteDatabase;

public interface DataStore {

	void onCreate(SQLiteDatabase db);

	void loadAll(SQLiteDatabase db);

	void persistAll(SQLiteDatabase db);
}
