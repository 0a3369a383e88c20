/*
 * Writes CoreState.backupTime into runtime row 10, reading it when the task runs, not when
 * setBackupTime queued it.
 */
package com.igexin.push.core.storage;

import com.igexin.push.core.CoreState;
import com.igexin.push.db.Task;

class SaveDailyTask extends Task {

	final RuntimeStore store;
	
	SaveDailyTask(RuntimeStore store) {
		this.store = store;
	}
	
	@Override
	public void run() {
		RuntimeStore.getInstance().putString(this.database, 10, String.valueOf(CoreState.backupTime));
	}}
