/*
 * A unit of database work for TaskManager, which sets database before it calls run().
 */
package com.igexin.push.db;

import android.database.sqlite.SQLiteDatabase;

public abstract class Task implements Runnable {

	public SQLiteDatabase database;

	public Task() {
	}
}
