package com.solretia.tma.gtx;

import android.Manifest;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import com.solretia.tma.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTest {

	private static final int[] RADIOS = {R.id.radio_index, R.id.radio_home, R.id.radio_order_list, R.id.radio_delivery_list, R.id.radio_person_info};

	/** The radio buttons' text colours: 'b' for main_btn_bule, '-' for gray_button_circle. */
	private static String colours(MainActivity main) {
		StringBuilder sb = new StringBuilder();
		for (int id : RADIOS) {
			int c = ((RadioButton) main.findViewById(id)).getCurrentTextColor();
			sb.append(c == main.getResources().getColor(R.color.main_btn_bule) ? 'b'
					: c == main.getResources().getColor(R.color.gray_button_circle) ? '-' : '?');
		}
		return sb.toString();
	}

	private static Intent jump(String tab) {
		return new Intent().putExtra("JUMP_TO_PAGE", tab);
	}

	@Test
	public void radioButtonsSwitchTabsAndJumpToPagePicksOneOnCreateAndOnReuse() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		MainActivity main = c.get();
		assertEquals("index_tab", main.getTabHost().getCurrentTabTag());
		assertEquals("b----", colours(main));
		click(main, R.id.radio_delivery_list);
		assertEquals("delivery_tab", main.getTabHost().getCurrentTabTag());
		assertEquals("---b-", colours(main));

		c.pause().newIntent(jump("order_list")).resume();
		assertEquals("order_list", main.getTabHost().getCurrentTabTag());
		assertEquals("--b--", colours(main));
		assertTrue(currentTab(main) instanceof MainPageActivity);
		c.pause().newIntent(jump("person_tab")).resume();
		assertEquals("person_tab", main.getTabHost().getCurrentTabTag());
		c.pause().stop().destroy();
		assertNull(MainActivity.getMainActivity());

		c = Robolectric.buildActivity(MainActivity.class, jump("home_tab")).setup();
		assertEquals("home_tab", c.get().getTabHost().getCurrentTabTag());
		assertEquals("-b---", colours(c.get()));
		c.pause().stop().destroy();
	}

	@Test
	public void dashboardRotatesItsBannerAndOpensEachPlace() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, jump("order_list")).setup();
		MainPageActivity page = (MainPageActivity) currentTab(c.get());
		ViewPager banner = (ViewPager) page.findViewById(R.id.HomeAdvViewPager);
		waitFor(() -> banner.getCurrentItem() == 1);

		page.list_view.get(0).findViewById(R.id.t1_image_view).performClick();
		Intent html = next(page);
		assertEquals(HtmlActivity.class.getName(), html.getComponent().getClassName());
		assertEquals("cs_page", html.getStringExtra("HTML_PAGE"));
		click(page, R.id.serve_columns);
		assertEquals(MyServeColumnActivity.class.getName(), next(page).getComponent().getClassName());
		int[] places = {R.id.goodsListWithCarrierNatural, R.id.myOrderListWithCarrierNatural, R.id.myDeliveryListWithCarrierNatural};
		String[] tabs = {"index_tab", "home_tab", "delivery_tab"};
		for (int i = 0; i < places.length; i++) {
			click(page, places[i]);
			Intent tab = next(page);
			assertEquals(MainActivity.class.getName(), tab.getComponent().getClassName());
			assertEquals(tabs[i], tab.getStringExtra("JUMP_TO_PAGE"));
		}

		// 客服中心: without the CALL_PHONE grant the app asks for it instead of failing
		click(page, R.id.callCenter);
		assertNotEquals(Intent.ACTION_CALL, next(page).getAction());
		assertEquals(Manifest.permission.CALL_PHONE, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(page.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		for (int id : new int[]{R.id.callCenter, R.id.phoneImage, R.id.phoneText}) {
			click(page, id);
			Intent call = next(page);
			assertEquals(Intent.ACTION_CALL, call.getAction());
			assertEquals("tel:4001234567", call.getDataString());
		}
		c.pause().stop().destroy();
	}

	@Test
	public void dashboardBackTwiceExits() {
		MainPageActivity page = start(MainPageActivity.class, null);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出", lastToast());
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			fail("the second Back must exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
	}

	@Test
	public void oldMainPageTurnsEveryFiveSecondsAndItsDotsFollow() {
		MainPageOldActivity old = start(MainPageOldActivity.class, null);
		ViewPager pager = (ViewPager) old.findViewById(R.id.vPager);
		waitFor(() -> pager.getCurrentItem() == 1);
		assertEquals("wz wy wz", dots(old));
		long turned = System.currentTimeMillis();
		waitFor(() -> pager.getCurrentItem() == 2);
		assertTrue(System.currentTimeMillis() - turned > 4000);
		assertEquals("wz wz wy", dots(old));
	}

	private static String dots(MainPageOldActivity old) {
		StringBuilder sb = new StringBuilder();
		for (int id : new int[]{R.id.t1, R.id.t2, R.id.t3}) {
			View dot = old.findViewById(id);
			int res = shadowOf(dot.getBackground()).getCreatedFromResId();
			sb.append(sb.length() > 0 ? " " : "").append(res == R.drawable.wy ? "wy" : res == R.drawable.wz ? "wz" : "?");
		}
		return sb.toString();
	}
}
