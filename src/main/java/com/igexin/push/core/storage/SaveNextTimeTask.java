/*
 * Writes CoreState.nextTime into runtime row 12, reading it when the task runs, not when
 * setNextTime queued it.
 */
package com.igexin.push.core.storage;

import com.igexin.push.core.CoreState;
import com.igexin.push.db.Task;

class SaveNextTimeTask extends Task {

	final RuntimeStore store;
	
	SaveNextTimeTask(RuntimeStore store) {
		this.store = store;
	}
	
	@Override
	public void run() {
		RuntimeStore.getInstance().putString(this.database, 12, String.valueOf(CoreState.nextTime));
	}}
