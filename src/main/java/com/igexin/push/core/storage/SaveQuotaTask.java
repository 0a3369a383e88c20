/*
 * Writes CoreState.quota into runtime row 7, reading it when the task runs, not when setQuota
 * queued it.
 */
package com.igexin.push.core.storage;

import com.igexin.push.core.CoreState;
import com.igexin.push.db.Task;

class SaveQuotaTask extends Task {

	final RuntimeStore store;
	
	SaveQuotaTask(RuntimeStore store) {
		this.store = store;
	}
	
	@Override
	public void run() {
		RuntimeStore.getInstance().putString(this.database, 7, String.valueOf(CoreState.quota));
	}}
