// Stand-in for the Getui push SDK's PushManager: starts the app's own push core (its runtime
// table, id/token files and host choice) in the app's storage; no push connection is made.
package com.igexin.sdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.igexin.base.core.task.TaskManager;
import com.igexin.base.util.StringUtils;
import com.igexin.push.core.CoreState;
import com.igexin.push.core.storage.RuntimeStore;
import com.igexin.push.core.storage.ServerAddressManager;

import java.io.File;

public class PushManager {

	private static PushManager instance;
	private SQLiteDatabase db;
	private boolean pushOn;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	public synchronized void initialize(Context context) {
		Context app = context.getApplicationContext();
		File dbFile = app.getDatabasePath("pushcore.db");
		if (db != null && db.isOpen() && dbFile.getPath().equals(db.getPath())) {
			return;
		}
		db = app.openOrCreateDatabase("pushcore.db", Context.MODE_PRIVATE, null);
		db.execSQL("create table if not exists runtime (id integer primary key, value)");
		CoreState.idFilePath = new File(app.getFilesDir(), "push.id").getPath();
		CoreState.tokenFilePath = new File(app.getFilesDir(), "push.token").getPath();
		CoreState.cryptKey = app.getPackageName();
		// a new start: what the push core keeps comes from this database and these files only
		CoreState.sequenceId = 0;
		CoreState.sessionToken = null;
		CoreState.deviceId = null;
		CoreState.randomKey = null;
		TaskManager.getInstance().setDatabase(db);
		RuntimeStore.getInstance().loadAll(db);
		ServerAddressManager.selectHost();
	}

	/** Remembers that push is wanted; the stand-in connects nowhere. */
	public void turnOnPush(Context context) {
		pushOn = true;
	}

	/** The client id: a digest of the push core's stored device id, or null before initialize. */
	public String getClientid(Context context) {
		return CoreState.deviceId == null ? null : StringUtils.digest(CoreState.deviceId);
	}
}
