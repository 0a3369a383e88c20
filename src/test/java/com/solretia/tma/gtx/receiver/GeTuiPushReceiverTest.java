/*
 * Feeds the push receiver the broadcasts the push SDK sends for pass-through messages. It checks
 * the notifications the receiver posts, the order list that held() reads, and the order screens it
 * reloads. push(type, data, idList) builds the message JSON, while push(payload) sends raw text,
 * so malformed input can be tried too.
 */
package com.solretia.tma.gtx.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.solretia.tma.gtx.LoginActivity;
import com.solretia.tma.gtx.OrderListActivity;
import com.solretia.tma.gtx.OrderScreens;
import com.solretia.tma.gtx.R;
import com.solretia.tma.gtx.RobOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.solretia.tma.gtx.application.DriverApplicationTest.held;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GeTuiPushReceiverTest extends OrderScreens {

	/** Sends what the push SDK broadcasts for a pass-through message. */
	private static void push(int type, String data, String idList) {
		// An ordered JSONObject keeps the keys in the order they are put, so the payload text is
		// predictable.
		JSONObject m = new JSONObject(true);
		m.put("messageType", type);
		m.put("data", data);
		m.put("idList", idList);
		push(m.toJSONString());
	}

	private static void push(String payload) {
		// The action names the app package, and the action extra 10001 with the payload bytes make
		// up what the receiver reads.
		Intent i = new Intent("com.igexin.sdk.action.com.solretia.tma.gtx").putExtra("action", 10001);
		RuntimeEnvironment.getApplication().sendBroadcast(i.putExtra("payload", payload.getBytes()));
		// The condition holds at once; the call is made only for whatever work waitFor lets run
		// before it checks.
		waitFor(() -> true);
	}

	private static List<Notification> notifications() {
		Context app = RuntimeEnvironment.getApplication();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static List<String> posted() {
		List<String> out = new ArrayList<String>();
		for (Notification n : notifications())
			out.add(String.valueOf(n.tickerText));
		return out;
	}

	@Test
	public void aPayloadPostsNewGoodsAndOneThatIsNoJsonOnlyPosts() {
		// Text that is not JSON still posts the generic new-goods notice but leaves the order list
		// alone; with no login, tapping the notice opens LoginActivity.
		List<Integer> before = held();
		push("不是JSON");
		assertEquals("[新货源信息]", posted().toString());
		assertEquals(before, held());
		Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		assertEquals(LoginActivity.class.getName(), tap.getComponent().getClassName());
	}

	@Test
	public void aGroupPushSendsEachIdThroughTheListRules() {
		loginToMain("13800000001");
		// Type 0 with status 1 adds each id in idList in turn, so 9002, added last, comes first;
		// data nests departure as a JSON string.
		push(0, "{\"status\":1,\"price\":800,\"departure\":\"{\\\"address\\\":\\\"唐山\\\"}\"}", "[9001,9002]");
		assertEquals("[9002, 9001]", held().subList(0, 2).toString());
		// Type 2 with status 2 removes 9001 by the list rules and leaves 9002 at the front.
		push(2, "{\"status\":2}", "[9001]");
		assertTrue(!held().contains(9001));
		assertEquals(9002, (int) held().get(0));
	}

	@Test
	public void aStatusPushReloadsTheCurrentOrderAndItsRowWhenLoggedIn() {
		// Before login, a status push only posts the generic notice.
		push(4, "{\"id\":110,\"status\":4}", null);
		assertEquals("[新货源信息]", posted().toString());

		loginToMain("13800000006");
		RobOrderActivity hall = start(RobOrderActivity.class, null);
		OrderListActivity orders = start(OrderListActivity.class, null);
		// Order 110 starts as 待发货 in the hall and in the first row of the order list; the hall
		// text carries two leading spaces.
		waitFor(() -> text(hall, R.id.order_status).equals("  待发货") && row(orders).equals("待发货"));
		// The store is changed first, so the push only has to make both screens reload the order
		// and show 待收货, and the posted notice names the shipped waybill.
		order(110).put("status", 4);
		push(4, "{\"id\":110,\"status\":4}", null);
		waitFor(() -> text(hall, R.id.order_status).equals("  待收货") && row(orders).equals("待收货"));
		assertTrue(posted().contains("110号运单已发货。"));
	}

	/** Status text of the first row of 全部运单, or "". */
	private static String row(OrderListActivity a) {
		// No fragment yet, or no row beyond the adapter's extra one, reads as empty, so waitFor
		// keeps polling.
		if (a.getSupportFragmentManager().getFragments().isEmpty())
			return "";
		ListView list = (ListView) a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.content_view);
		return list.getAdapter() == null || list.getAdapter().getCount() < 2 ? "" : text(list.getAdapter().getView(0, null, list), R.id.order_status);
	}
}
