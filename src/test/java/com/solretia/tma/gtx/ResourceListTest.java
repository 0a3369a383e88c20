/*
 * Tests the first tab's offer list through the helpers of ResourceTestBase. Each test logs a
 * driver in, waits until the list's adapter is set, then changes the server's offer records or the
 * saved password and watches the list react. The covered behaviour is the grab/quote switch,
 * load-more paging and pull-to-refresh, row views that are rebuilt on refresh, the search screen's
 * filter, and the call-permission flow on a row's contact icon. Screens started by the list are
 * opened by hand from next, and their results are handed back with receiveResult.
 */
package com.solretia.tma.gtx;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solretia.tma.gtx.ui.DbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first tab: browsing, grab/quote switch, paging, the filter and the contact icon. */
@RunWith(RobolectricTestRunner.class)
public class ResourceListTest extends ResourceTestBase {

	@Test
	public void browsingListsGrabOffersCopiesPlacesAndBackTwiceCloses() {
		// Deletes the local database file so the check at the end proves that loading the list
		// writes it again.
		new File(DbManager.path_name).delete();
		ResourceListActivity list = openList("13800000001");
		// The seed data has 8 grab offers for this driver.
		assertEquals(8, rows(list));
		has(describe(row(list, 1002)), "河北省唐山市丰南区", "山东省济南市历城区(1002)", "线材(HRB40)", "单价:120.0元/吨",
				"重量:30.0吨", "数量:20.0件", "总价:3600.0元", "装车时间:", "抢单");
		// This offer's row shows a total weight and a different grab label than the one above.
		has(describe(row(list, 1003)), "总重量:90.0吨", "抢一单");
		assertEquals(View.GONE, list.findViewById(R.id.ll_empty).getVisibility());
		assertTrue(new File(DbManager.path_name).length() > 0);

		// The first back press only shows a toast; a second press follows right after it and
		// finishes the screen.
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出", lastToast());
		assertFalse(list.isFinishing());
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(list.isFinishing());
	}

	@Test
	public void quoteAndGrabButtonsSwitchTheListAndTheirColour() {
		ResourceListActivity list = openList("13800000001");
		click(list, R.id.bj_button);
		waitFor(() -> rows(list) == 3);
		has(describe(row(list, 1008)), "未公布单价", "未公布总价", "报价");
		// The selected tab's label turns blue and the other turns black.
		int blue = list.getResources().getColor(R.color.resourceTopBlue);
		assertEquals(blue, ((TextView) list.findViewById(R.id.bj_button)).getCurrentTextColor());
		assertEquals(list.getResources().getColor(R.color.black), ((TextView) list.findViewById(R.id.qd_button)).getCurrentTextColor());
		click(list, R.id.qd_button);
		waitFor(() -> rows(list) == 8);
		assertEquals(blue, ((TextView) list.findViewById(R.id.qd_button)).getCurrentTextColor());
	}

	@Test
	public void endOfListLoadsMoreUntilAllAndPullShowsNewOffers() {
		List<JSONObject> offers = SERVER.store().list("offers");
		// Adds 25 clones of the first offer with ids 2001 to 2025, for 33 offers in all.
		for (int i = 1; i <= 25; i++) {
			JSONObject o = (JSONObject) offers.get(0).clone();
			o.put("publishId", 2000 + i);
			offers.add(o);
		}
		ResourceListActivity list = openList("13800000001");
		// The first page holds 20 rows.
		assertEquals(20, rows(list));
		// Scrolling to 2006, the last row of the first page, starts a load-more; later lets its
		// one-second delay pass.
		row(list, 2006);
		later();
		waitFor(() -> rows(list) == 33);
		// At the end of all 33 rows another load-more finds nothing, and the footer says that
		// there is no more data.
		row(list, 1001);
		later();
		assertEquals(33, rows(list));
		has(describe(list(list)), "没有更多数据了");

		// An offer added after loading shows only once a pull-to-refresh has finished.
		JSONObject o = (JSONObject) offers.get(0).clone();
		o.put("publishId", 3000);
		offers.add(o);
		pull(list);
		waitFor(() -> row(list, 3000) != null);
		has(describe(list.findViewById(R.id.refresh_view)), "刷新成功");
	}

	@Test
	public void aFailedLoadMoreEndsItsFooter() {
		// 8 seed offers plus 25 copies give the 33 expected once the failed load-more has been
		// retried.
		copies(1001, 25);
		loadMoreFailsThenLoads(openList("13800000001"), 33);
	}

	@Test
	public void pullAfterAFailedFirstLoadLoadsTheList() {
		Intent main = login("13800000001");
		// Expired sessions and a wrong saved password make the tab's first load fail, so no
		// adapter is set.
		SERVER.expireSessions();
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("driver_info", Activity.MODE_PRIVATE);
		sp.edit().putString("password", "x").commit();
		ResourceListActivity list = (ResourceListActivity) currentTab(start(MainActivity.class, main));
		settle();
		assertNull(list(list).getAdapter());
		// With the right password restored, a pull alone loads all 8 offers.
		sp.edit().putString("password", "123456").commit();
		pull(list);
		waitFor(() -> rows(list) == 8);
		has(describe(list.findViewById(R.id.refresh_view)), "刷新成功");
	}

	/**
	 * Rows are rebuilt on each refresh, so a marker must disappear again when its field is gone
	 * from the offer.
	 */
	@Test
	public void refreshedRowsShowOnlyWhatTheirOfferHasNow() {
		ResourceListActivity list = openList("13800000001");
		JSONObject o = SERVER.store().find("offers", "publishId", 1002);
		o.put("ifGrabMoney", "N");
		pull(list);
		assertEquals(View.GONE, row(list, 1002).findViewById(R.id.money_ing).getVisibility());
		o.put("ifGrabMoney", "Y");
		// Without a pickup date, the row drops its loading-time label.
		o.remove("pickupDate");
		pull(list);
		assertEquals(View.VISIBLE, row(list, 1002).findViewById(R.id.money_ing).getVisibility());
		assertFalse(describe(row(list, 1002)).contains("装车时间"));

		click(list, R.id.bj_button);
		waitFor(() -> rows(list) == 3);
		o = SERVER.store().find("offers", "publishId", 1008);
		// A quote by this driver marks the row as already quoted, and removing the quote clears
		// the marker.
		o.put("quotes", JSON.parseArray("[{driverId:1}]"));
		pull(list);
		assertEquals(View.VISIBLE, row(list, 1008).findViewById(R.id.alreadyOffer).getVisibility());
		o.remove("quotes");
		pull(list);
		assertEquals(View.GONE, row(list, 1008).findViewById(R.id.alreadyOffer).getVisibility());
	}

	@Test
	public void filterPicksPlaceAndVarietyAndReloadsTheList() {
		ResourceListActivity list = openList("13800000001");
		click(list, R.id.resource_list_search_button);
		Intent in = next(list);
		// The controller is built by hand so the search screen can be stopped and restarted after
		// each picker, which is when it shows the picked values.
		ActivityController<ResourceSearchActivity> c = Robolectric.buildActivity(ResourceSearchActivity.class, in).setup();
		ResourceSearchActivity s = c.get();
		// The icon starts unselected and turns selected once a place is picked.
		assertEquals(R.drawable.noselect, icon(s, R.id.select1));

		click(s, R.id.s_2);
		ProvincesActivity provinces = start(ProvincesActivity.class, next(s));
		pick(provinces, "河北省");
		pick(start(CityActivity.class, next(provinces)), "唐山市");
		c.pause().stop().restart().start().resume();
		assertEquals("河北省唐山市", ((TextView) s.findViewById(R.id.startPlate)).getText().toString());
		assertEquals(R.drawable.select, icon(s, R.id.select1));

		click(s, R.id.goodTypeDesc);
		ProvincesActivity varieties = start(ProvincesActivity.class, next(s));
		// The variety picker reuses the province screen and lists 12 varieties.
		assertEquals(12, ((ListView) varieties.findViewById(R.id.list_page)).getAdapter().getCount());
		pick(varieties, "热带");
		c.pause().stop().restart().start().resume();
		click(s, R.id.search_submit_button);
		// The search result goes back to the list, and only 2 offers match both the place and the
		// variety.
		shadowOf(list).receiveResult(in, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		waitFor(() -> rows(list) == 2);
		has(describe(row(list, 1001)), "热带");

		// the search shows the current filter; cancelling leaves the list alone
		click(list, R.id.resource_list_search_button);
		in = next(list);
		// The reopened search screen shows the filter now in force.
		s = start(ResourceSearchActivity.class, in);
		has(describe(s), "河北省唐山市", "热带");
		assertEquals(R.drawable.select, icon(s, R.id.select3));
		click(s, R.id.ll_cancle);
		assertTrue(s.isFinishing());
		shadowOf(list).receiveResult(in, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		settle();
		assertEquals(2, rows(list));

		// Reuses the same start intent; clearing resets the fields and icons.
		s = start(ResourceSearchActivity.class, in);
		click(s, R.id.search_clear_button);
		assertFalse(describe(s).contains("河北省唐山市"));
		assertEquals(R.drawable.noselect, icon(s, R.id.select1));
		// No offer has order id 9999, so the list empties and shows its empty view.
		type(s, R.id.goodOrderId, "9999");
		click(s, R.id.search_submit_button);
		shadowOf(list).receiveResult(in, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		waitFor(() -> list.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
		assertEquals(0, rows(list));
	}

	@Test
	public void contactIconAsksForThePhonePermissionAndDialsOnceGranted() {
		ResourceListActivity list = openList("13800000001");
		// Without the permission, tapping the contact icon requests call permission first.
		row(list, 1002).findViewById(R.id.res_list_lx_button).performClick();
		assertEquals(Manifest.permission.CALL_PHONE, shadowOf(list).getLastRequestedPermission().requestedPermissions[0]);
		// Discards whatever screen the tap started, so the next call returns what the permission
		// callback starts.
		next(list);
		shadowOf(list.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		// The grant is simulated with request code 1, which makes the list dial the offer's
		// contact number.
		list.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
		assertEquals("tel:03155550101", next(list).getDataString());
		// Once the permission is held, a tap opens the dialler straight away.
		row(list, 1002).findViewById(R.id.res_list_lx_button).performClick();
		Intent dial = next(list);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:03155550101", dial.getDataString());
	}
}
