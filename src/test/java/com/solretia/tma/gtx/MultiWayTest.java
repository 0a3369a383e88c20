/*
 * Checks the multi-leg offer list: a search that filters it, grabbing an offer, rows redrawn after
 * their offer loses fields, paging, and the contact button's phone permission. open() logs in,
 * starts MultiWayActivity with no extras and waits until two offers are listed; most tests start
 * from there. Rows are found by their publish id through the base class helpers. Results of child
 * screens are handed back with receiveResult, which is what makes the list react in these tests.
 */
package com.solretia.tma.gtx;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Multi-leg offers, started with no extras. */
@RunWith(RobolectricTestRunner.class)
public class MultiWayTest extends ResourceTestBase {

	/**
	 * The driver is logged in before the screen starts because the offer list is fetched as that
	 * driver; the two rows are the offers that driver sees.
	 */
	static MultiWayActivity open() {
		login("13800000001");
		MultiWayActivity m = start(MultiWayActivity.class, null);
		waitFor(() -> rows(m) == 2);
		return m;
	}

	@Test
	public void listsTwoLegOffersAndSearchFiltersThem() {
		MultiWayActivity m = open();
		// A row shows both legs' places, the splittable mark and both goods.
		has(describe(row(m, 1012)), "河北省邯郸市", "河南省安阳市(1012)", "(可拆)", "微粉", "钢坯", "山东省济南市");
		click(m, R.id.resource_list_search_button);
		Intent in = next(m);
		ResourceSearchActivity s = start(ResourceSearchActivity.class, in);
		type(s, R.id.goodOrderId, "1010");
		click(s, R.id.search_submit_button);
		// Hands the search screen's result code and data back to the list; the list then reloads
		// with the order id filter, leaving only offer 1010.
		shadowOf(m).receiveResult(in, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		waitFor(() -> rows(m) == 1);
		has(describe(row(m, 1010)), "天津市(1010)");
	}

	@Test
	public void grabRemovesTheRowAndTheSecondLegIsReadOnly() {
		MultiWayActivity m = open();
		// The grab button inside row 1012 starts the detail screen; peek() waits for that intent
		// before next() takes it.
		row(m, 1012).findViewById(R.id.res_list_qd).performClick();
		waitFor(() -> peek(m) != null);
		Intent in = next(m);
		assertEquals("1", in.getStringExtra("docuType"));
		ResourceDetailActivity d = start(ResourceDetailActivity.class, in);
		// The back_detail view only becomes visible once the detail has loaded; settle then lets
		// the remaining work finish before the click.
		waitFor(() -> d.findViewById(R.id.back_detail).getVisibility() == View.VISIBLE);
		settle();
		click(d, R.id.back_detail);
		// back_detail opens the second leg's detail, which shows that leg's goods, places and
		// price.
		MultiWayDetailActivity leg = start(MultiWayDetailActivity.class, next(d));
		waitFor(() -> describe(leg).contains("钢坯(Q195)"));
		has(describe(leg), "河南省安阳市殷都区", "山东省济南市历城区", "105.0");
		// The second leg hides its submit group, so a grab can only be made from the first detail.
		assertEquals(View.GONE, leg.findViewById(R.id.rd_submit_ll).getVisibility());

		// Submitting the first detail grabs the offer: a toast appears, then a dialog that names
		// the driver, and its result button closes it.
		ResourceGrabTest.submit(d, R.id.rd_submit_button);
		waitFor(() -> "抢单成功!".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> dialogText().contains("张三"));
		press(R.id.result_button);
		// Passing the detail's result back to the list removes the grabbed row, which leaves 1.
		shadowOf(m).receiveResult(in, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		assertNull(row(m, 1012));
		assertEquals(1, rows(m));
	}

	@Test
	public void aRowShowsNoValueItsOfferNoLongerHas() {
		MultiWayActivity m = open();
		// Offer 1013 is deleted and offer 1012 loses three fields on the server; after the pull,
		// the row must show empty texts, not values left over from its earlier drawing.
		SERVER.store().list("offers").remove(SERVER.store().find("offers", "publishId", 1013));
		JSONObject o = SERVER.store().find("offers", "publishId", 1012);
		o.remove("pickupDate");
		o.remove("billSender");
		o.remove("goodTypeDesc");
		pull(m);
		View r = row(m, 1012);
		for (int id : new int[]{R.id.order_price2, R.id.order_weight2, R.id.order_amount2, R.id.pickup_date, R.id.order_product2}) {
			assertEquals("", ((TextView) r.findViewById(id)).getText().toString());
		}
		// With billSender removed, the contact button falls back to the label 货主.
		assertEquals("货主", ((TextView) r.findViewById(R.id.res_list_lx_button)).getText().toString());
	}

	@Test
	public void aFailedLoadMoreEndsItsFooter() {
		// Adds 25 copies of offer 1010, so 2 + 25 = 27 offers: the first page shows 20, and
		// loadMoreFailsThenLoads ends with all 27.
		copies(1010, 25);
		login("13800000001");
		MultiWayActivity m = start(MultiWayActivity.class, null);
		waitFor(() -> rows(m) == 20);
		loadMoreFailsThenLoads(m, 27);
	}

	@Test
	public void contactAsksForThePhonePermissionAndCallsOnceGranted() {
		MultiWayActivity m = open();
		row(m, 1010).findViewById(R.id.res_list_lx).performClick();
		// Without the permission, the first tap only requests CALL_PHONE and starts no call.
		assertEquals(Manifest.permission.CALL_PHONE, shadowOf(m).getLastRequestedPermission().requestedPermissions[0]);
		assertNotEquals(Intent.ACTION_CALL, next(m).getAction());
		shadowOf(m.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		// Grants the permission and delivers the answer with request code 1; the screen then dials
		// the number from the pending tap.
		m.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
		assertEquals("tel:03155550101", next(m).getDataString());
		// With the permission held, a second tap starts an ACTION_CALL right away.
		row(m, 1010).findViewById(R.id.res_list_lx).performClick();
		Intent call = next(m);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:03155550101", call.getDataString());
	}
}
