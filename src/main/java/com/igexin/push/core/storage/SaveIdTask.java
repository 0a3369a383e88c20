/*
 * Writes the current sequence id, encrypted, into runtime row 1 and then rewrites the id file, so
 * that table and file carry the same id.
 */
package com.igexin.push.core.storage;

import com.igexin.push.core.CoreState;
import com.igexin.push.db.Task;
import com.igexin.push.util.EncryptUtils;

class SaveIdTask extends Task {

	final RuntimeStore store;
	
	SaveIdTask(RuntimeStore store) {
		this.store = store;
	}
	
	@Override
	public void run() {
		RuntimeStore.getInstance().putBytes(this.database, 1, EncryptUtils.encrypt(String.valueOf(CoreState.sequenceId).getBytes()));
		store.writeIdFile();
	}}
