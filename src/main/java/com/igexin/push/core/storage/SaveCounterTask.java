/*
 * Writes CoreState.counter as text into runtime row 16; setCounter queues it after the counter
 * changes.
 */
package com.igexin.push.core.storage;

import com.igexin.push.core.CoreState;
import com.igexin.push.db.Task;

class SaveCounterTask extends Task {

	final RuntimeStore store;
	
	SaveCounterTask(RuntimeStore store) {
		this.store = store;
	}
	
	@Override
	public void run() {
		RuntimeStore.getInstance().putString(this.database, 16, String.valueOf(CoreState.counter));
	}}
