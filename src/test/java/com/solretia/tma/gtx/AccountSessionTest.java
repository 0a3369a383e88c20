/*
 * Tests what happens when the driver's session is lost or ended: an expired server session, a
 * request made with no saved credentials, and logout from two info screens. It builds on
 * AccountTest's sign-in, toast and dialog helpers and on the shared SERVER backend. After logout
 * it checks the "driver_info" preferences, LocationService's last fix, order notifications and the
 * login form.
 */
package com.solretia.tma.gtx;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.solretia.tma.gtx.application.DriverApplication;
import com.solretia.tma.gtx.httpapi.HttpClientApi;
import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.gtx.service.LocationService;
import com.solretia.tma.view.OrderItem;
import com.solretia.tma.view.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountSessionTest extends AccountTest {

	/**
	 * The preferences that hold the saved login; after logout they must no longer hold loginName
	 * or password.
	 */
	private static SharedPreferences driverInfo() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("driver_info", Context.MODE_PRIVATE);
	}

	@Test
	public void anExpiredSessionLogsInAgainAndTheRequestIsRepeated() {
		signIn();
		// The next request meets an expired session. The driver's name 张三 still showing is taken
		// to mean that the app logged in again and repeated the request.
		SERVER.expireSessions();
		Activity me = Robolectric.buildActivity(MyInfoNewActivity.class).setup().get();
		waitFor(() -> describe(me).contains("张三"));
		assertTrue(SERVER.sessionCount() > 0);
	}

	@Test
	public void withoutSavedCredentialsTheCallersFailureRunsAndTheDialogCloses() {
		int[] failed = {0};
		// Nobody has signed in during this test, so no credentials are saved to log in again with.
		new HttpClientApi(start(ResetPasswordActivity.class, null)).getCurrentDriverInfo(new HttpProcessor() {
			@Override
			public void onSuccess(Result result) {
			}

			@Override
			public void onAfterFailure(int code, String message, String data) {
				failed[0] = code;
			}
		});
		// Taken right after the call, so this is the loading dialog; the test expects it to be
		// closed by the end.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(dialogText().contains("正在加载司机个人信息..."));
		assertEquals("登录已失效，请重新登录", toast());
		// The caller's failure handler is expected to receive code 999.
		assertEquals(999, failed[0]);
		assertFalse(progress.isShowing());
	}

	/** Logs in, gets a location fix, and checks what logout must undo. */
	private static void signInWithLocation() {
		signIn();
		// Creating the service starts location updates. The test waits for a fix so that logout
		// has a position to clear.
		Robolectric.buildService(LocationService.class).create();
		waitFor(() -> LocationService.getLastLocation() != null);
		assertTrue(DriverApplication.getInstance().isUserLogin());
	}

	private static void assertLoggedOut(Intent login) {
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertFalse(driverInfo().contains("loginName") || driverInfo().contains("password"));
		assertNull(LocationService.getLastLocation());
		// Pushes a status change for order 7 after logout and expects no notification to be
		// posted.
		OrderItem order = new OrderItem();
		order.setId(7);
		order.setStatus(2);
		DriverApplication.getInstance().updListNotify(order);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());
		// Reopening the form with the logout intent and letting a second pass must start no
		// screen, so no automatic login happens.
		LoginActivity form = start(LoginActivity.class, login);
		settle();
		assertNull(peek(form));
	}

	@Test
	public void logoutForgetsTheDriverAndLeavesOnlyTheLoginForm() {
		signInWithLocation();
		Activity me = Robolectric.buildActivity(MyInfoNewActivity.class).setup().get();
		settle();
		click(me, R.id.btn_login_out);
		Intent login = next(me);
		// The mask checks that both flags are set, so the login form replaces the whole task.
		int task = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		assertEquals(task, login.getFlags() & task);
		assertLoggedOut(login);
	}

	@Test
	public void myInfoLogsOutAfterConfirming() {
		signInWithLocation();
		Activity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		settle();
		click(info, R.id.driver_log_out_button);
		assertTrue(dialogText().contains("确认注销？"));
		// Confirming in the dialog is expected to finish the info screen and start the login form.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		assertTrue(info.isFinishing());
		assertLoggedOut(next(info));
	}
}
