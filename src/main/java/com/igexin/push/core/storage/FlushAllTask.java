/*
 * Writes all of a store's settings in one go (persistAll) on the task's database; flushAll
 * queues it.
 */
package com.igexin.push.core.storage;

import com.igexin.push.db.Task;

class FlushAllTask extends Task {

	final DataStore store;

	FlushAllTask(DataStore store) {
		this.store = store;
	}

	@Override
	public void run() {
		store.persistAll(this.database);
	}
}
