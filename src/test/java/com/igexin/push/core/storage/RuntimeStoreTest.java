/*
 * Runs RuntimeStore against the push core's real database. Setters are checked both in the static
 * CoreState fields and in rows of the runtime table, which text() and blob() read back by id.
 * restart() zeroes CoreState and calls loadAll on the same database to act as a fresh process. Row
 * 1 holds the sequence id encrypted with CoreState.cryptKey, row 2 the session token, row 7 the
 * quota and row 13 the app key.
 */
package com.igexin.push.core.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.igexin.base.core.crypto.CryptoUtils;
import com.igexin.base.core.task.TaskManager;
import com.igexin.push.core.CoreState;
import com.igexin.push.db.Task;
import com.igexin.sdk.PushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The runtime settings survive a restart; the setters' rules. */
@RunWith(RobolectricTestRunner.class)
public class RuntimeStoreTest {

	private final RuntimeStore store = RuntimeStore.getInstance();

	@Before
	public void startPushCore() {
		// CoreState fields are static, so they are zeroed before initialize runs for each test.
		clearState();
		PushManager.getInstance().initialize(RuntimeEnvironment.getApplication());
	}

	@Test
	public void restartGivesBackWhatTheSettersStored() {
		store.setTimestamp(123456789L);
		store.setSessionToken("token-abc");
		store.setPrimaryTime(1000L);
		store.setBackupTime(2000L);
		store.setQuota(7);
		store.setLimit(8);
		store.setNextTime(9);
		store.setCounter(10);
		String deviceId = CoreState.deviceId;
		String randomKey = CoreState.randomKey;

		byte[] row1 = blob(sync(), 1);
		// The raw blob must not contain the digits in plain form, yet must decrypt back to them.
		assertFalse(new String(row1).contains("123456789"));
		assertArrayEquals("123456789".getBytes(), CryptoUtils.decrypt(row1, CoreState.cryptKey));

		restart();
		assertEquals(123456789L, CoreState.sequenceId);
		assertEquals("token-abc", CoreState.sessionToken);
		assertEquals(deviceId, CoreState.deviceId);
		assertEquals(randomKey, CoreState.randomKey);
		assertEquals(1000L, CoreState.primaryTime);
		assertEquals(2000L, CoreState.backupTime);
		assertEquals(7L, CoreState.quota);
		assertEquals(8L, CoreState.limit);
		assertEquals(9L, CoreState.nextTime);
		assertEquals(10L, CoreState.counter);
	}

	@Test
	public void restartTakesIdAndTokenFromTheFilesWhenTheRowsAreGone() {
		store.setTimestamp(424242L);
		store.setSessionToken("file-token");
		SQLiteDatabase db = sync();
		// Removes the id and token rows, so the values after restart must come from somewhere
		// other than those rows.
		db.delete("runtime", "id in (1, 2)", null);

		restart();
		assertEquals(424242L, CoreState.sequenceId);
		assertEquals("file-token", CoreState.sessionToken);
		// loadAll also writes back the rows it found missing: row 1 is encrypted again and row 2
		// stored as text.
		assertArrayEquals("424242".getBytes(), CryptoUtils.decrypt(blob(db, 1), CoreState.cryptKey));
		assertEquals("file-token", text(db, 2));
	}

	@Test
	public void settersChangeStateAtOnceAndWriteOnlyChangedValues() {
		assertTrue(store.setQuota(55));
		assertEquals(55L, CoreState.quota);
		SQLiteDatabase db = sync();
		assertEquals("55", text(db, 7));

		// The row is changed behind the store's back. The next setQuota(55) returns false and
		// leaves '99' in place, which shows the setter compares with CoreState, not the database,
		// and writes only on change.
		db.execSQL("update runtime set value = '99' where id = 7");
		assertFalse(store.setQuota(55));
		assertEquals("99", text(sync(), 7));

		assertTrue(store.setAppKey("key-1"));
		// A null app key is refused: it returns false, and both CoreState.appKey and row 13 keep
		// "key-1".
		assertFalse(store.setAppKey(null));
		assertEquals("key-1", CoreState.appKey);
		assertEquals("key-1", text(sync(), 13));
	}

	@Test
	public void clearedTokenDoesNotStopTheNextLoad() {
		store.setCounter(77);
		store.setSessionToken(null);
		String deviceId = CoreState.deviceId;
		// A cleared token is written as the four-character text "null", yet loading turns it back
		// into a real null while the other values still load.
		assertEquals("null", text(sync(), 2));

		restart();
		assertNull(CoreState.sessionToken);
		assertEquals(deviceId, CoreState.deviceId);
		assertEquals(77L, CoreState.counter);
	}

	/** Waits for the queued tasks and returns the database TaskManager hands them. */
	private static SQLiteDatabase sync() {
		final SQLiteDatabase[] db = new SQLiteDatabase[1];
		TaskManager.getInstance().addTask(new Task() {
			@Override
			public void run() {
				db[0] = database;
			}
		}, true, true);
		// db[0] is read right after addTask returns, so this relies on the task having run by
		// then; otherwise it returns null.
		return db[0];
	}

	/** A restart: CoreState as a new process has it, then loadAll over the same database and files. */
	private void restart() {
		SQLiteDatabase db = sync();
		clearState();
		store.loadAll(db);
	}

	private static void clearState() {
		CoreState.sequenceId = 0;
		// hashedSequenceId and appKey are reset as well, although the other tests never assert
		// them after a restart.
		CoreState.hashedSequenceId = null;
		CoreState.sessionToken = null;
		CoreState.deviceId = null;
		CoreState.randomKey = null;
		CoreState.appKey = null;
		CoreState.primaryTime = 0;
		CoreState.backupTime = 0;
		CoreState.quota = 0;
		CoreState.limit = 0;
		CoreState.nextTime = 0;
		CoreState.counter = 0;
	}

	private static String text(SQLiteDatabase db, int id) {
		Cursor c = db.rawQuery("select value from runtime where id = " + id, null);
		try {
			// Returns null when no row has that id.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	private static byte[] blob(SQLiteDatabase db, int id) {
		Cursor c = db.rawQuery("select value from runtime where id = " + id, null);
		try {
			return c.moveToFirst() ? c.getBlob(0) : null;
		} finally {
			c.close();
		}
	}
}
