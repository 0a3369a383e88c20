/*
 * Starts LoginActivity against a freshly reset SERVER, then checks that the push core produced a
 * client id and a host, and that row 3 of the runtime table in pushcore.db holds
 * CoreState.deviceId. It then signs in and waits until the server's driver record for that phone
 * carries the same client id.
 */
package com.igexin.push.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.igexin.sdk.PushManager;
import com.solretia.tma.AppTest;
import com.solretia.tma.gtx.LoginActivity;
import com.solretia.tma.gtx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The app's first start brings up the push core, and login hands its client id to the server. */
@RunWith(RobolectricTestRunner.class)
public class PushStartTest extends AppTest {

	@Test
	public void firstStartStoresTheDeviceAndLoginRecordsTheClientId() throws Exception {
		SERVER.reset();
		LoginActivity login = start(LoginActivity.class, null);
		String clientId = PushManager.getInstance().getClientid(login);
		assertNotNull(clientId);
		assertNotNull(CoreState.currentHost);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("pushcore.db").getPath(), null, 0);
		// try-with-resources closes the cursor before db.close() below runs.
		try (Cursor c = db.rawQuery("select value from runtime where id = ?", new String[] {"3"})) {
			assertTrue(c.moveToFirst());
			assertEquals(CoreState.deviceId, c.getString(0));
		}
		db.close();

		type(login, R.id.uid, "13800000001");
		type(login, R.id.password, "123456");
		click(login, R.id.sign_in_button);
		// clientId comes first in the comparison, so a record whose clientId is still null yields
		// false instead of throwing.
		waitFor(() -> clientId.equals(SERVER.store().driverByPhone("13800000001").getString("clientId")));
	}
}
