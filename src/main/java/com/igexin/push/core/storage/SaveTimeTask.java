/*
 * Writes CoreState.primaryTime into runtime row 9, reading it when the task runs, not when
 * setPrimaryTime queued it.
 */
package com.igexin.push.core.storage;

import com.igexin.push.core.CoreState;
import com.igexin.push.db.Task;

class SaveTimeTask extends Task {

	final RuntimeStore store;
	
	SaveTimeTask(RuntimeStore store) {
		this.store = store;
	}
	
	@Override
	public void run() {
		RuntimeStore.getInstance().putString(this.database, 9, String.valueOf(CoreState.primaryTime));
	}}
