/*
 * Writes CoreState.debugFlag as text into runtime row 15; setDebugFlag queues it only when the
 * flag changes.
 */
package com.igexin.push.core.storage;

import com.igexin.push.core.CoreState;
import com.igexin.push.db.Task;

class SaveDebugFlagTask extends Task {

	final RuntimeStore store;
	
	SaveDebugFlagTask(RuntimeStore store) {
		this.store = store;
	}
	
	@Override
	public void run() {
		RuntimeStore.getInstance().putString(this.database, 15, String.valueOf(CoreState.debugFlag));
	}}
