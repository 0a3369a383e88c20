/*
 * Writes CoreState.appKey into runtime row 13, reading it when the task runs, not when setAppKey
 * queued it.
 */
package com.igexin.push.core.storage;

import com.igexin.push.core.CoreState;
import com.igexin.push.db.Task;

class SaveAppKeyTask extends Task {

	final RuntimeStore store;
	
	SaveAppKeyTask(RuntimeStore store) {
		this.store = store;
	}
	
	@Override
	public void run() {
		RuntimeStore.getInstance().putString(this.database, 13, CoreState.appKey);
	}}
