/*
 * Runs the push core's database tasks: each task gets the open database, then runs on the
 * caller's thread or, when async, on one worker thread in the order added. With wait set an
 * async task is waited for. A failing task is logged and dropped.
 */
package com.igexin.base.core.task;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.igexin.push.config.ConfigConstants;
import com.igexin.push.db.Task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public class TaskManager {

	private static TaskManager instance;
	private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "push-task");
			t.setDaemon(true);
			return t;
		}
	});
	private volatile SQLiteDatabase database;

	public static synchronized TaskManager getInstance() {
		if (instance == null) {
			instance = new TaskManager();
		}
		return instance;
	}

	/** The database handed to every task added from now on. */
	public void setDatabase(SQLiteDatabase db) {
		database = db;
	}

	public void addTask(final Task task, boolean wait, boolean async) {
		task.database = database;
		Runnable safe = new Runnable() {
			@Override
			public void run() {
				try {
					task.run();
				} catch (RuntimeException e) {
					Log.e(ConfigConstants.TAG, "task failed: " + task.getClass().getName(), e);
				}
			}
		};
		if (!async) {
			safe.run();
			return;
		}
		try {
			Future<?> done = worker.submit(safe);
			if (wait) {
				done.get();
			}
		} catch (Exception e) {
			Log.e(ConfigConstants.TAG, "task not run: " + task.getClass().getName(), e);
		}
	}
}
