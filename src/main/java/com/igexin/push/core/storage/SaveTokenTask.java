/*
 * Stores the session token in runtime row 2, then writes the token file only if it is missing or
 * holds at most 5 characters.
 */
package com.igexin.push.core.storage;

import com.igexin.push.core.CoreState;
import com.igexin.push.db.Task;

class SaveTokenTask extends Task {

	final RuntimeStore store;
	
	SaveTokenTask(RuntimeStore store) {
		this.store = store;
	}
	
	@Override
	public void run() {
		RuntimeStore.getInstance().putString(this.database, 2, String.valueOf(CoreState.sessionToken));
		
		String token = store.readTokenFile();
		if (token == null || token.length()<=5) {
			store.writeTokenFile();
		}
	}}
