/*
 * Writes CoreState.limit into runtime row 11, reading it when the task runs, not when setLimit
 * queued it.
 */
package com.igexin.push.core.storage;

import com.igexin.push.core.CoreState;
import com.igexin.push.db.Task;

class SaveLimitTask extends Task {

	final RuntimeStore store;
	
	SaveLimitTask(RuntimeStore store) {
		this.store = store;
	}
	
	@Override
	public void run() {
		RuntimeStore.getInstance().putString(this.database, 11, String.valueOf(CoreState.limit));
	}}
