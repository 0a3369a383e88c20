package com.solretia.tma.gtx.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.solretia.tma.gtx.LoginActivity;
import com.solretia.tma.gtx.OrderListActivity;
import com.solretia.tma.gtx.OrderScreens;
import com.solretia.tma.gtx.R;
import com.solretia.tma.gtx.RobOrderActivity;
import com.solretia.tma.gtx.application.DriverApplication;
import com.solretia.tma.view.OrderItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GeTuiPushReceiverTest extends OrderScreens {

	/** Sends what the push SDK broadcasts for a pass-through message. */
	private static void push(String payload) {
		Intent i = new Intent("com.igexin.sdk.action.com.solretia.tma.gtx");
		i.putExtra("action", 10001);
		i.putExtra("payload", payload.getBytes());
		RuntimeEnvironment.getApplication().sendBroadcast(i);
		waitFor(() -> true);
	}

	private static String message(int type, String data, String idList) {
		JSONObject m = new JSONObject(true);
		m.put("messageType", type);
		m.put("data", data);
		m.put("idList", idList);
		return m.toJSONString();
	}

	/** Ticker texts of the notifications shown, in id order. */
	private static List<String> posted() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<String> out = new ArrayList<String>();
		for (Notification n : shadowOf(nm).getAllNotifications())
			out.add(String.valueOf(n.tickerText));
		return out;
	}

	private static List<Integer> held() {
		List<OrderItem> list = new ArrayList<OrderItem>();
		DriverApplication.getOrderItemList(list);
		List<Integer> ids = new ArrayList<Integer>();
		for (OrderItem o : list)
			ids.add(o.getId());
		return ids;
	}

	@Test
	public void aPayloadPostsNewGoodsAndOneThatIsNoJsonOnlyPosts() {
		List<Integer> before = held();
		push("不是JSON");
		assertEquals("[新货源信息]", posted().toString());
		assertEquals(before, held());
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(LoginActivity.class.getName(), tap.getComponent().getClassName());
	}

	@Test
	public void aGroupPushSendsEachIdThroughTheListRules() {
		login("13800000001");
		String published = "{\"status\":1,\"price\":800,\"duration\":12,\"departure\":\"{\\\"address\\\":\\\"唐山\\\"}\",\"destination\":\"{\\\"address\\\":\\\"天津\\\"}\"}";
		push(message(0, published, "[9001,9002]"));
		assertEquals(9002, (int) held().get(0));
		assertEquals(9001, (int) held().get(1));
		assertEquals("唐山", DriverApplicationItem.first().getDeptAddressJSON().getAddress());
		push(message(2, "{\"status\":2}", "[9001]"));
		assertTrue(!held().contains(9001));
		assertEquals(9002, (int) held().get(0));
	}

	@Test
	public void aStatusPushReloadsTheCurrentOrderAndItsRowWhenLoggedIn() {
		push(message(4, "{\"id\":110,\"status\":4}", null));
		assertEquals("[新货源信息]", posted().toString());

		login("13800000006");
		RobOrderActivity hall = start(RobOrderActivity.class, null);
		OrderListActivity orders = start(OrderListActivity.class, null);
		waitFor(() -> text(hall, R.id.order_status).equals("  待发货"));
		waitFor(() -> row(orders).equals("待发货"));
		order(110).put("status", 4);
		push(message(4, "{\"id\":110,\"status\":4}", null));
		waitFor(() -> text(hall, R.id.order_status).equals("  待收货"));
		waitFor(() -> row(orders).equals("待收货"));
		assertTrue(posted().contains("110号运单已发货。"));
	}

	/** Status text of the first row of the first catalog page, or "". */
	private static String row(OrderListActivity a) {
		List<Fragment> pages = a.getSupportFragmentManager().getFragments();
		if (pages.isEmpty() || pages.get(0).getView() == null)
			return "";
		ListView list = (ListView) pages.get(0).getView().findViewById(R.id.content_view);
		if (list.getAdapter() == null || list.getAdapter().getCount() == 0)
			return "";
		View v = list.getAdapter().getView(0, null, list);
		return text(v, R.id.order_status);
	}

	static class DriverApplicationItem {
		static OrderItem first() {
			List<OrderItem> list = new ArrayList<OrderItem>();
			DriverApplication.getOrderItemList(list);
			return list.get(0);
		}
	}
}
