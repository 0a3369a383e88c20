/*
 * Robolectric tests of driver login against the in-process test server, which is reset before each
 * test. They cover a seeded driver's full login: the device report, the saved credentials, the
 * intent to MainActivity with its extras, and every tab opening. They also cover a wrong password
 * and an automatic login from credentials already stored in the "driver_info" preferences.
 */
package com.solretia.tma.gtx;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;
import com.solretia.tma.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

	@Before
	public void resetServer() throws Exception {
		// Resetting clears sessions and records from earlier tests, which the session count check
		// relies on.
		SERVER.reset();
	}

	@Test
	public void seededDriverLogsInAndEveryTabOpens() {
		JSONObject driver = SERVER.store().driverByPhone("13800000001");
		// deviceInfo is removed first, so the later check proves that the login writes it anew.
		driver.remove("deviceInfo");
		LoginActivity login = AccountTest.login("13800000001", "123456");
		Intent intent = next(login);
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("20", intent.getStringExtra("auditStatus"));
		// The progress dialog's hint text includes a tab character between the two words.
		assertEquals("正在\t登录...", ((android.widget.TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.progress_hint_text_view)).getText().toString());
		for (String key : new String[]{"versionUpdate", "versionTsUpdate", "versionUrl", "versionCode", "loginInfo"}) {
			// The key is passed as the failure message, so a missing extra is named in the report.
			assertNotNull(key, intent.getStringExtra(key));
		}
		// "robolectric" is the device model Robolectric reports, so the app sent the running
		// device's details.
		assertEquals("robolectric", driver.getJSONObject("deviceInfo").getString("phoneModel"));
		// clientId reaches the server after the login completes, so the test waits for it.
		waitFor(() -> driver.getString("clientId") != null);
		SharedPreferences sp = login.getSharedPreferences("driver_info", Activity.MODE_PRIVATE);
		assertEquals("13800000001", sp.getString("loginName", null));
		assertEquals("123456", sp.getString("password", null));
		// Exactly one server session exists after one login.
		assertEquals(1, SERVER.sessionCount());

		MainActivity main = start(MainActivity.class, intent);
		assertEquals("index_tab", main.getTabHost().getCurrentTabTag());
		assertTrue(currentTab(main) instanceof ResourceListActivity);
		// Radio buttons and expected tab classes are paired by index.
		int[] radios = {R.id.radio_home, R.id.radio_order_list, R.id.radio_person_info, R.id.radio_delivery_list, R.id.radio_index};
		Class<?>[] tabs = {MyServeColumnActivity.class, MainPageActivity.class, MyInfoNewActivity.class,
				DeliveryListActivity.class, ResourceListActivity.class};
		for (int i = 0; i < radios.length; i++) {
			((RadioButton) main.findViewById(radios[i])).setChecked(true);
			Activity tab = currentTab(main);
			// Settling after the switch lets the tab finish its loading before it is checked to
			// still be alive.
			settle();
			assertEquals(tabs[i], tab.getClass());
			assertFalse(tab.isFinishing());
		}
	}

	@Test
	public void wrongPasswordShowsTheMessageAndClearsThePassword() {
		LoginActivity login = AccountTest.login("13800000001", "wrong");
		// No activity is started on failure.
		assertNull(next(login));
		assertEquals("手机号码或密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
		// Only the password field is cleared; the phone number stays for another try.
		assertEquals("", ((EditText) login.findViewById(R.id.password)).getText().toString());
		assertEquals("13800000001", ((EditText) login.findViewById(R.id.uid)).getText().toString());
		assertFalse(login.isFinishing());
	}

	@Test
	public void savedCredentialsLogInByThemselves() {
		SharedPreferences sp = org.robolectric.RuntimeEnvironment.getApplication()
				.getSharedPreferences("driver_info", Activity.MODE_PRIVATE);
		// commit writes synchronously, so the credentials exist before LoginActivity starts.
		sp.edit().putString("loginName", "13800000001").putString("password", "123456").commit();
		LoginActivity login = start(LoginActivity.class, null);
		waitFor(() -> peek(login) != null);
		assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
		// The automatic login shows no progress dialog.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
