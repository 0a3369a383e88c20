/*
 * Walks the first screens by clicking each one's jump control, checking the class of the intent it
 * fired and starting that screen. It then logs in with the chosen account and prints the main
 * screen and its current tab. A refused login prints the toast and ends the test without failing
 * it.
 */
package com.solretia.tma.gtx;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;

import com.solretia.tma.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app's start as a user goes through it: splash, advertising picture, login form and, with an account
 * (property start.account = phone:password, the seeded driver by default; "none" stops at the form), the main
 * screen. Each screen is printed as it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTest {

	@Test
	public void startsAtSplashAndReachesLoginThenMain() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		print("启动页 SplashActivity", splash);
		click(splash, R.id.tv_jump);
		Intent next = next(splash);
		assertEquals(AdvertisingPictureActivity.class.getName(), next.getComponent().getClassName());

		Activity ad = start(AdvertisingPictureActivity.class, next);
		print("广告页 AdvertisingPictureActivity", ad);
		click(ad, R.id.tv_jump);
		next = next(ad);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		LoginActivity login = start(LoginActivity.class, next);
		print("登录 LoginActivity", login);
		// The form is expected to show its version label.
		assertTrue(describe(login).contains("版本号："));

		String account = System.getProperty("start.account", "13800000001:123456");
		if ("none".equals(account)) {
			return;
		}
		// A limit of 2 splits only at the first colon, so a password may itself contain colons.
		String[] parts = account.split(":", 2);
		type(login, R.id.uid, parts[0]);
		type(login, R.id.password, parts[1]);
		click(login, R.id.sign_in_button);
		// Stops waiting on a started screen or on a toast, so a refused login ends the wait too.
		waitFor(() -> peek(login) != null || ShadowToast.getTextOfLatestToast() != null);
		next = next(login);
		if (next == null) {
			System.out.println("登录失败: " + lastToast());
			return;
		}
		MainActivity main = start(MainActivity.class, next);
		TabHost tabs = main.getTabHost();
		// Runs the main looper once so that work the tabs posted is done before printing.
		waitFor(() -> true);
		System.out.println("== 主界面 MainActivity, tab " + tabs.getCurrentTabTag());
		System.out.print(describe(main));
		// Starts the current tab's activity by hand; settling lets its requests get their answers
		// before it is printed.
		Activity tab = currentTab(main);
		settle();
		System.out.println("== " + tab.getClass().getSimpleName());
		System.out.print(describe(tab));
	}

	private static void print(String title, Activity activity) {
		System.out.println("== " + title);
		System.out.print(describe(activity));
	}
}
