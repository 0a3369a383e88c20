/*
 * Covers the launch path. The splash screen moves to the ad screen after a delay, the ad link
 * opens a web page, and back from that page opens login. The guide is shown until a preference
 * records that it was finished, after which it goes straight to login.
 */
package com.solretia.tma.gtx;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartGuideTest extends AccountTest {

	@Test
	public void splashWaitsThreeSecondsThenTheAdLinkOpensTheWebPageAndBackOpensLogin() {
		long begin = System.currentTimeMillis();
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> peek(splash) != null);
		// Allows 100 ms of slack under the three-second wait the splash is checked for.
		assertTrue(System.currentTimeMillis() - begin >= 2900);
		AdvertisingPictureActivity ad = follow(splash, AdvertisingPictureActivity.class);

		click(ad, R.id.textView);
		WebActivity web = follow(ad, WebActivity.class);
		assertTrue(dialogText().contains("加载中......"));
		String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://mp.weixin.qq.com/s?"));
		// Back on the web page opens login rather than returning to the ad screen.
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		LoginActivity login = follow(web, LoginActivity.class);
		assertTrue(describe(login).contains("版本号：1.0"));
	}

	@Test
	public void theGuideShowsOncePerVersionAndThenGoesStraightToLogin() {
		GuideActivity guide = start(GuideActivity.class, null);
		ViewPager pages = guide.findViewById(R.id.HomeGuiViewPager);
		assertEquals(4, pages.getAdapter().getCount());
		// The pager turns to the second page by itself, so the test waits for that before jumping
		// to the last page, where the start button appears.
		waitFor(() -> pages.getCurrentItem() == 1);
		pages.setCurrentItem(3);
		waitFor(() -> guide.findViewById(R.id.start) != null);
		click(guide, R.id.start);
		assertEquals(LoginActivity.class.getName(), next(guide).getComponent().getClassName());
		// Finishing the guide stores 1 under isFlash; the next start reads it and skips straight
		// to login.
		assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("isFlash", Context.MODE_PRIVATE).getInt("isFlash", 0));

		GuideActivity again = start(GuideActivity.class, null);
		assertTrue(again.isFinishing());
		assertEquals(LoginActivity.class.getName(), next(again).getComponent().getClassName());
		// The skipped guide starts only one screen, so a second read finds nothing.
		assertNull(next(again));
	}

	@Test
	public void backOnTheSplashStopsItsCountdown() {
		ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
		// Back and destroy must cancel the countdown; waiting past three and a half seconds with
		// no screen started shows that it did.
		c.get().onBackPressed();
		c.pause().stop().destroy();
		long end = System.currentTimeMillis() + 3500;
		waitFor(() -> System.currentTimeMillis() > end);
		assertNull(peek(c.get()));
	}
}
