/*
 * Robolectric tests of the tabbed MainActivity, its dashboard tab MainPageActivity, and the older
 * MainPageOldActivity. shown reduces the current tab tag and the colours of the five radio buttons
 * to a short string. jump builds the JUMP_TO_PAGE intent, used both when the activity is created
 * and through onNewIntent. dots reads which drawable backs each of the old page's three
 * indicators. The tests drive the lifecycle with ActivityController, catch System.exit with a
 * temporary SecurityManager, and count registered receivers.
 */
package com.solretia.tma.gtx;

import android.Manifest;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.RadioButton;

import androidx.test.platform.app.InstrumentationRegistry;

import com.solretia.tma.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.security.Permission;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTest {

	/** The tab shown and the radio buttons' colours: 'b' main_btn_bule, '-' gray_button_circle. */
	private static String shown(MainActivity main) {
		String s = main.getTabHost().getCurrentTabTag() + " ";
		// The ids are read in a fixed order: index, home, order list, delivery, person info. So
		// "delivery_tab ---b-" means only the fourth button is blue.
		for (int id : new int[]{R.id.radio_index, R.id.radio_home, R.id.radio_order_list, R.id.radio_delivery_list, R.id.radio_person_info}) {
			int c = ((RadioButton) main.findViewById(id)).getCurrentTextColor();
			// '?' marks a colour that is neither of the two, so an unexpected colour fails the
			// comparison.
			s += c == main.getResources().getColor(R.color.main_btn_bule) ? 'b' : c == main.getResources().getColor(R.color.gray_button_circle) ? '-' : '?';
		}
		return s;
	}

	private static Intent jump(String tab) {
		return new Intent().putExtra("JUMP_TO_PAGE", tab);
	}

	@Test
	public void radioButtonsSwitchTabsAndJumpToPagePicksOneOnCreateAndOnReuse() {
		// With no JUMP_TO_PAGE extra, the index tab is shown.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		assertEquals("index_tab b----", shown(c.get()));
		click(c.get(), R.id.radio_delivery_list);
		assertEquals("delivery_tab ---b-", shown(c.get()));
		// A new intent to the running activity switches it to the order list without recreating
		// it.
		c.pause().newIntent(jump("order_list")).resume();
		assertEquals("order_list --b--", shown(c.get()));
		assertTrue(currentTab(c.get()) instanceof MainPageActivity);
		c.pause().stop().destroy();
		// After destroy, the static reference to the main activity is null.
		assertNull(MainActivity.getMainActivity());

		// A fresh activity created with the extra opens the home tab directly.
		c = Robolectric.buildActivity(MainActivity.class, jump("home_tab")).setup();
		assertEquals("home_tab -b---", shown(c.get()));
		c.pause().stop().destroy();
	}

	@Test
	public void dashboardRotatesItsBannerAndOpensEachPlace() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, jump("order_list")).setup();
		MainPageActivity page = (MainPageActivity) currentTab(c.get());
		ViewPager banner = (ViewPager) page.findViewById(R.id.HomeAdvViewPager);
		// The banner moves to item 1 on its own once the dashboard shows.
		waitFor(() -> banner.getCurrentItem() == 1);
		// the tab hidden and shown again: TabHost pauses and resumes it, and the banner turns on
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(page);
		int at = banner.getCurrentItem();
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(page);
		waitFor(() -> banner.getCurrentItem() != at);
		// The first banner image opens HtmlActivity with the cs_page extra.
		page.list_view.get(0).findViewById(R.id.t1_image_view).performClick();
		Intent html = next(page);
		assertEquals(HtmlActivity.class.getName() + " cs_page", html.getComponent().getClassName() + " " + html.getStringExtra("HTML_PAGE"));
		click(page, R.id.serve_columns);
		assertEquals(MyServeColumnActivity.class.getName(), next(page).getComponent().getClassName());
		// Each dashboard place is paired by index with the tab that its MainActivity intent asks
		// for.
		int[] places = {R.id.goodsListWithCarrierNatural, R.id.myOrderListWithCarrierNatural, R.id.myDeliveryListWithCarrierNatural};
		String[] tabs = {"index_tab", "home_tab", "delivery_tab"};
		for (int i = 0; i < places.length; i++) {
			click(page, places[i]);
			Intent tab = next(page);
			assertEquals(MainActivity.class.getName() + " " + tabs[i], tab.getComponent().getClassName() + " " + tab.getStringExtra("JUMP_TO_PAGE"));
		}

		// 客服中心 without the CALL_PHONE grant asks for it rather than failing
		click(page, R.id.callCenter);
		// Before the grant, no ACTION_CALL intent is started and CALL_PHONE is requested instead.
		assertNotEquals(Intent.ACTION_CALL, next(page).getAction());
		assertEquals(Manifest.permission.CALL_PHONE, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(page.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		// After the grant, each of the three views starts a call to the same number.
		for (int id : new int[]{R.id.callCenter, R.id.phoneImage, R.id.phoneText}) {
			click(page, id);
			Intent call = next(page);
			assertEquals(Intent.ACTION_CALL + " tel:4001234567", call.getAction() + " " + call.getDataString());
		}
		c.pause().stop().destroy();
	}

	@Test
	public void dashboardBackTwiceExits() {
		MainPageActivity page = start(MainPageActivity.class, null);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is consumed and only shows a toast.
		assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出", lastToast());
		SecurityManager before = System.getSecurityManager();
		// This manager allows every permission check but throws on exit, so the System.exit from
		// the second press surfaces as an exception carrying its status.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			// Reached only if the second press did not call System.exit.
			fail();
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// The previous manager is restored so later tests run without the throwing exit check.
			System.setSecurityManager(before);
		}
	}

	@Test
	public void dashboardListensForOrderRefreshOnlyWhileStarted() {
		ActivityController<MainPageActivity> c = Robolectric.buildActivity(MainPageActivity.class).setup();
		java.util.function.LongSupplier listening = () -> shadowOf(c.get().getApplication()).getRegisteredReceivers().stream()
				.filter(w -> w.getIntentFilter().hasAction("jc_order_refresh")).count();
		c.pause().stop().restart().resume();
		// Exactly one after restart and resume, so restarting does not register a duplicate.
		assertEquals(1, listening.getAsLong());
		c.pause().stop().destroy();
		assertEquals(0, listening.getAsLong());
	}

	private static String dots(MainPageOldActivity old) {
		String s = "";
		for (int id : new int[]{R.id.t1, R.id.t2, R.id.t3}) {
			// The drawable's source resource tells the dots apart; the dot of the current page
			// shows wy.
			int res = shadowOf(old.findViewById(id).getBackground()).getCreatedFromResId();
			s += res == R.drawable.wy ? "wy " : res == R.drawable.wz ? "wz " : "? ";
		}
		return s;
	}

	@Test
	public void oldMainPageTurnsEveryFiveSecondsAndItsDotsFollow() {
		MainPageOldActivity old = start(MainPageOldActivity.class, null);
		ViewPager pager = (ViewPager) old.findViewById(R.id.vPager);
		waitFor(() -> pager.getCurrentItem() == 1);
		// At item 1, only the middle dot shows wy.
		assertEquals("wz wy wz ", dots(old));
		long turned = System.currentTimeMillis();
		waitFor(() -> pager.getCurrentItem() == 2);
		// The gap between two turns exceeds four seconds, consistent with a five-second period.
		assertTrue(System.currentTimeMillis() - turned > 4000);
		assertEquals("wz wz wy ", dots(old));
	}
}
