/*
 * Checks app updates. A login is refused when the app's version is below the server's minimum. The
 * profile screen and the main page check for a newer version and open their own update screen.
 * download clicks either screen's button and checks the progress dialog and the install intent,
 * which is absent on failure. A decimal-comma locale must not stop the progress update.
 */
package com.solretia.tma.gtx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.solretia.tma.gtx.ui.UpdateDialog;
import com.solretia.tma.gtx.ui.UpdateDialogss;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AccountTest {

	/** Clicks the download button and waits for the toast; returns the installer's file, or null. */
	private static File download(Activity update, int button) {
		// The toast ends the download either way, and the progress dialog must be closed by then.
		String result = clickForToast(update, button);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertFalse(progress.isShowing());
		Intent install = next(update);
		// No install intent means the download failed, and the toast then starts with the failure
		// text.
		if (install == null) {
			assertTrue(result, result.startsWith("下载失败"));
			return null;
		}
		assertEquals("下载成功", result);
		// A finished download leaves full progress in the dialog's text.
		assertTrue(describe(progress.getWindow().getDecorView()).contains("已下载:100.0%"));
		// The install intent carries the package MIME type, and its data path is the saved file.
		assertEquals("application/vnd.android.package-archive", install.getType());
		return new File(install.getData().getPath());
	}

	@Test
	public void tooOldVersionGets150AndTheUpdateScreenDownloadsAndInstalls() {
		// A minimum version above the app's makes the login open the update screen instead of
		// main.
		SERVER.setMinVerCode(2);
		LoginActivity login = login("13800000001", "123456");
		UpdateDialogss update = follow(login, UpdateDialogss.class);
		String url = update.getIntent().getStringExtra("versionUrl");
		assertTrue(url, url.startsWith(SERVER.baseUrl()));

		click(update, R.id.result_browser);
		// The browser button opens the updateUrl extra unchanged.
		assertEquals(update.getIntent().getStringExtra("updateUrl"), next(update).getDataString());

		File apk = download(update, R.id.result_button);
		// The file is saved under the last path segment of the versionUrl.
		assertEquals(url.substring(url.lastIndexOf('/') + 1), apk.getName());
		assertTrue(apk.length() > 1000);
	}

	@Test
	public void checkVersionOpensTheUpdateScreenOnlyForANewerVersion() {
		signIn();
		Activity me = Robolectric.buildActivity(MyInfoNewActivity.class).setup().get();
		settle();
		// While the server's latest version is not above the app's, the check shows only a toast.
		assertEquals("您已是最高版本!", clickForToast(me, R.id.layout_testing));

		SERVER.setLatestVerCode(2);
		click(me, R.id.layout_testing);
		waitFor(() -> peek(me) != null);
		UpdateDialogss update = follow(me, UpdateDialogss.class);
		assertTrue(update.getIntent().getStringExtra("versionUrl").endsWith("/tma-driver-2.apk"));
	}

	@Test
	public void mainPageVersionCheckOpensTheOtherUpdateScreen() {
		signIn();
		SERVER.setLatestVerCode(2);
		MainPageActivity page = Robolectric.buildActivity(MainPageActivity.class).setup().get();
		page.checkVersion();
		waitFor(() -> peek(page) != null);
		UpdateDialog update = follow(page, UpdateDialog.class);
		assertTrue(describe(update).contains(SERVER.store().settings("version").getString("updateInfo")));

		assertEquals("tma-driver-2.apk", download(update, R.id.res_list_update).getName());
		click(update, R.id.res_list_qx);
		assertTrue(update.isFinishing());
	}

	@Test
	public void aFailedDownloadShowsItsMessageAndClosesTheProgress() {
		// The server refuses the package, so both screens must report failure and start no
		// installer.
		SERVER.setApkServed(false);
		Intent intent = new Intent().putExtra("versionUrl", SERVER.baseUrl() + "download/tma-driver-1.apk")
				.putExtra("loginInfo", "新版本");
		assertNull(download(start(UpdateDialogss.class, intent), R.id.result_button));
		assertNull(download(start(UpdateDialog.class, intent), R.id.res_list_update));
	}

	@Test
	public void theProgressShowsWhereTheLocaleWritesADecimalComma() {
		Locale before = Locale.getDefault();
		// This locale writes 0.25 with a decimal comma, and both screens must still take the
		// progress call and finish the download with a file.
		Locale.setDefault(Locale.GERMANY);
		try {
			Intent intent = new Intent().putExtra("versionUrl", SERVER.baseUrl() + "download/tma-driver-1.apk");
			UpdateDialogss update = start(UpdateDialogss.class, intent);
			UpdateDialog other = start(UpdateDialog.class, intent);
			// a part of the package, as UpdateUtil reports a short read (here the package comes in one read)
			update.onUpdateProcess(0.25);
			other.onUpdateProcess(0.25);
			assertNotNull(download(update, R.id.result_button));
			assertNotNull(download(other, R.id.res_list_update));
		} finally {
			// Restores the default so later tests format numbers as before.
			Locale.setDefault(before);
		}
	}
}
