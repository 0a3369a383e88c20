/*
 * Checks how DriverApplication keeps the list of orders open for grabbing and when it tells the
 * screens about changes. The return value of putOrderToList tells what happened to an order.
 * held() reads the list back as ids, newest first, and other test classes use it too. sent()
 * drains the recorded broadcasts, so each check sees only those sent since the previous call.
 */
package com.solretia.tma.gtx.application;

import android.content.Intent;

import com.solretia.tma.gtx.MainActivity;
import com.solretia.tma.gtx.OrderScreens;
import com.solretia.tma.view.OrderItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DriverApplicationTest extends OrderScreens {

	static OrderItem item(int id, int status) {
		OrderItem o = new OrderItem();
		o.setId(id);
		o.setStatus(status);
		return o;
	}

	public static List<Integer> held() {
		List<OrderItem> list = new ArrayList<OrderItem>();
		// getOrderItemList fills the list it is given, so a new list is passed in and only the ids
		// are kept.
		DriverApplication.getOrderItemList(list);
		List<Integer> ids = new ArrayList<Integer>();
		for (OrderItem o : list)
			ids.add(o.getId());
		return ids;
	}

	@Test
	public void aNewPublishedOrderGoesFirstAHeldOneIsSkippedAnotherStatusRemovesItTwentyAreKept() {
		DriverApplication da = DriverApplication.getInstance();
		// A new order with status 1 returns 1 and goes first; the same order again returns 0 and
		// changes nothing.
		assertEquals(1, da.putOrderToList(item(5001, 1)));
		assertEquals(0, da.putOrderToList(item(5001, 1)));
		assertEquals(1, da.putOrderToList(item(5002, 1)));
		assertEquals("[5002, 5001]", held().subList(0, 2).toString());
		// Any other status removes a held order and returns -1; for an order that is not held it
		// returns 0.
		assertEquals(-1, da.putOrderToList(item(5001, 3)));
		assertEquals(0, da.putOrderToList(item(5001, 3)));
		assertTrue(!held().contains(5001));

		// Twenty-one published orders meet a cap of twenty, so 6000, the oldest, falls out and
		// 6020 is first; adding 6000 again counts as new and puts it first.
		for (int id = 6000; id <= 6020; id++)
			da.putOrderToList(item(id, 1));
		assertEquals(20, held().size());
		assertEquals(6020, (int) held().get(0));
		assertTrue(!held().contains(6000));
		assertEquals(1, da.putOrderToList(item(6000, 1)));
		assertEquals(6000, (int) held().get(0));
	}

	@Test
	public void getNewRobOrderReplacesTheListWithThePublishedOrders() {
		loginToMain("13800000001");
		DriverApplication da = DriverApplication.getInstance();
		da.putOrderToList(item(7001, 1));
		da.getNewRobOrder();
		waitFor(() -> !held().contains(7001));
		// The published orders from the server replace the list wholesale, so 7001, added only
		// here, disappears.
		assertEquals("[104, 101, 102, 103]", held().toString());
	}

	private static List<String> sent() {
		List<String> out = new ArrayList<String>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// Only the app's own actions count; the 15-character prefix is dropped and the orderId
			// extra, if present, is appended.
			if (i.getAction() != null && i.getAction().startsWith("com.yaojet.tma."))
				out.add(i.getAction().substring(15) + (i.hasExtra("orderId") ? " " + i.getIntExtra("orderId", 0) : ""));
		}
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		return out;
	}

	@Test
	public void changesAreBroadcastOnlyWhileMainActivityExists() {
		DriverApplication da = DriverApplication.getInstance();
		da.userLogin("13800000001");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		// Built and at once destroyed, so the following calls run with no MainActivity alive.
		main.pause().stop().destroy();
		sent();
		da.putOrderToList(item(8001, 1));
		da.updListNotify(item(8001, 4));
		// No broadcast goes out, yet the list itself still changes.
		assertEquals("[]", sent().toString());
		assertEquals(8001, (int) held().get(0));

		main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		da.putOrderToList(item(8002, 1));
		da.notifyOrderRobbed(item(8002, 2));
		da.updListNotify(item(8001, 4));
		// With MainActivity alive the calls broadcast in call order, and only the last broadcast
		// carries an orderId.
		assertEquals("[ROBORDER_LIST_CHANGE, ROBORDER_LIST_CHANGE, CURRENT_ORDER_NEW_STATE, ORDER_LISTVIEW_CHANGE 8001]", sent().toString());
		main.pause().stop().destroy();
	}
}
