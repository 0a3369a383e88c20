/*
 * Tests OrderListActivity against the test server's order store. Each test logs in a seeded
 * driver, starts the list and waits for its first page, then pages, pulls, broadcasts or opens a
 * detail. The helpers read fragment 0's page. rows counts order rows through the wrapped adapter,
 * so the footer is left out. pull replays a down, move and up touch on refresh_view. Orders are
 * added or changed in SERVER.store() before the screen asks for them, so the rows follow the store
 * at each request.
 */
package com.solretia.tma.gtx;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.MapView;
import com.solretia.tma.util.DateTimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderListTest extends OrderScreens {

	/** Adds n orders of the driver, copies of order 106 older than the seeded ones. */
	private static void addOrders(int driverId, int n) {
		// Ids run from 300 + driverId * 100, so driver 1 gets 400 to 421 for n = 22 and driver 5
		// gets 800 to 824 for n = 25. createTime drops by one per copy.
		for (int i = 0; i < n; i++) {
			// Cloning lets each put change the copy while order 106 in the store keeps its own id
			// and driver.
			JSONObject o = (JSONObject) order(106).clone();
			o.put("id", 300 + driverId * 100 + i);
			o.put("driverId", driverId);
			o.put("createTime", 1000000000000L - i);
			SERVER.store().list("orders").add(o);
		}
	}

	/** The list of 全部运单 once its first page is in. */
	private static ListView list(OrderListActivity a) {
		// rows() is -1 until an adapter is set, so this waits for the first answer. The
		// empty-fragments check comes first, so page(a) never indexes an empty fragment list.
		waitFor(() -> !a.getSupportFragmentManager().getFragments().isEmpty() && rows(page(a).findViewById(R.id.content_view)) >= 0);
		return (ListView) page(a).findViewById(R.id.content_view);
	}

	private static View page(OrderListActivity a) {
		return a.getSupportFragmentManager().getFragments().get(0).getView();
	}

	/** Order rows the list holds (without its footer), -1 before the first answer. */
	private static int rows(View list) {
		// The list carries a footer, so the wrapped adapter's count gives order rows alone. A null
		// adapter means no page has come back yet.
		HeaderViewListAdapter ad = (HeaderViewListAdapter) ((ListView) list).getAdapter();
		return ad == null ? -1 : ad.getWrappedAdapter().getCount();
	}

	private static View row(ListView list, int position, View recycled) {
		// Builds a row straight from the wrapped adapter, so rows off screen can be checked and a
		// chosen view can be passed in as the recycled one.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(position, recycled, list);
	}

	/** Pulls the list down and lets go, as a finger does. */
	private static void pull(OrderListActivity a) {
		pull(page(a));
	}

	private static void pull(View page) {
		later(2000); // an earlier pull's header has gone back
		View layout = page.findViewById(R.id.refresh_view);
		long t = SystemClock.uptimeMillis();
		// All three events share time t. The drag goes from y 10 to y 400 at x 100 before the
		// release.
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 400, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
		later(1000);
	}

	@Test
	public void myOrdersShowCatalogsAndPagesOfRowsAndOpenADetail() {
		// The 22 extra orders give a second page: the first page holds 20 rows and paging brings
		// the list to 27.
		addOrders(1, 22);
		// A copy of 106 without status, publisher, price, duration or catalog, created now. It is
		// the order at position 0, used below to check that missing fields come out empty.
		JSONObject bare = (JSONObject) order(106).clone();
		for (String k : new String[]{"status", "publisher", "price", "duration", "catalogId"})
			bare.remove(k);
		bare.put("id", 399);
		bare.put("createTime", System.currentTimeMillis());
		SERVER.store().list("orders").add(bare);
		loginToMain("13800000001");
		OrderListActivity a = start(OrderListActivity.class, null);
		ListView list = list(a);
		ViewGroup strip = (ViewGroup) a.findViewById(R.id.mRadioGroup_content);
		String names = "";
		for (int i = 0; i < strip.getChildCount(); i++)
			names += ((TextView) strip.getChildAt(i)).getText() + " ";
		assertEquals("全部运单 钢铁 矿石 焦炭 煤炭 ", names);
		waitFor(() -> rows(list) == 20);

		// Row 1 is order 106. Each label and value is checked in layout order, with the time
		// formatted to the minute from its createTime.
		View r = row(list, 1, null);
		assertEquals("text: 从河北省唐山市丰南区钢城大街18号至山东省济南市历城区工业北路120号\ntext: 已支付\ntext: 已完成\ntext: 订单编号：\n"
				+ "text: 106\ntext: 发布人：\ntext: 周发货\ntext: 货物类别：\ntext: 钢铁\ntext: 金额：\ntext: 3600元\ntext: 创建时间：\ntext: "
				+ DateTimeUtil.formatMinute(new Date(order(106).getLongValue("createTime"))) + "\ntext: 时效：\ntext: 24小时\n", describe(r));
		assertEquals(Color.parseColor("#6DBC2D"), ((TextView) r.findViewById(R.id.order_status)).getCurrentTextColor());
		String[] pay = {"线下支付 已完成", "已退款 已取消", "未支付 已完成"};
		for (int i = 0; i < 3; i++)
			assertEquals(pay[i], text(row(list, i + 2, null), R.id.pay_status) + " " + text(row(list, i + 2, null), R.id.order_status));
		// a recycled row keeps nothing of the order it showed before
		View reused = row(list, 0, r);
		for (int id : new int[]{R.id.order_status, R.id.order_sender, R.id.order_price, R.id.order_duration})
			assertEquals("", text(reused, id));
		assertEquals("未分类", text(reused, R.id.order_catalog));

		// Selecting the last of the 20 rows asks for the next page, which arrives once the delayed
		// steps run.
		list.setSelection(19);
		waitFor(() -> true);
		later(1000);
		waitFor(() -> rows(list) == 27);
		// Status 7 is set in the store only, so 已取消 can appear only after the pull reloads. The
		// count staying 27 shows the reload kept both pages.
		order(106).put("status", 7);
		list.setSelection(0);
		pull(a);
		waitFor(() -> text(row(list, 1, null), R.id.order_status).equals("已取消"));
		assertEquals(27, rows(list));

		// Clicking row 1 starts OrderDetailActivity with order 106's id as orderId.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent detail = next(a);
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(106, detail.getIntExtra("orderId", 0));
	}

	@Test
	public void anEmptyFirstPageShowsTheEmptyViewAndLaterReloadsAskForAPage() {
		// Driver 5 starts with no orders, so the first answer has 0 rows and only the empty view
		// is visible.
		loginToMain("13800000005");
		OrderListActivity a = start(OrderListActivity.class, null);
		ListView list = list(a);
		assertEquals(0, rows(list));
		assertEquals("empty", shown(a));

		addOrders(5, 25);
		pull(a);
		waitFor(() -> rows(list) == 20);
		assertEquals("list", shown(a));
		// Removing the orders and pulling again brings back 0 rows and the empty view, so a
		// refresh can empty a list that was shown.
		SERVER.store().list("orders").removeIf(o -> o.getIntValue("driverId") == 5);
		pull(a);
		waitFor(() -> rows(list) == 0);
		assertEquals("empty", shown(a));
		addOrders(5, 25);
		// The refresh broadcast reloads the first page just as a pull does.
		a.sendBroadcast(new Intent("com.yaojet.tma.ORDER_LISTVIEW_REFRESH"));
		waitFor(() -> rows(list) == 20);
		assertEquals("list", shown(a));
	}

	/** What the list's footer says. */
	private static String footer(ListView list) {
		// The footer is the last view of the header-wrapping adapter.
		return describe(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list));
	}

	@Test
	public void aFailedNextPageOrFirstPageCanBeTriedAgain() {
		addOrders(1, 22);
		loginToMain("13800000001");
		OrderListActivity a = start(OrderListActivity.class, null);
		ListView list = list(a);
		waitFor(() -> rows(list) == 20);
		// Expired sessions plus a changed password leave no way to log in again, so the next page
		// request fails.
		SERVER.expireSessions();
		JSONObject me = SERVER.store().driverByPhone("13800000001");
		me.put("password", "654321"); // changed elsewhere: no new session
		list.setSelection(19);
		waitFor(() -> true);
		// While the request is pending the footer shows the loading text. After the failure it
		// goes back to the pull-up prompt, so another scroll can try again.
		assertEquals("text: 正在加载...\n", footer(list));
		later(1000);
		waitFor(() -> footer(list).equals("text: 上拉加载更多\n"));

		// 钢铁 shown: its first page fails; a pull once a session can be had again shows its rows
		((ViewGroup) a.findViewById(R.id.mRadioGroup_content)).getChildAt(1).performClick();
		// 钢铁's first page is asked for while no session can be had, so no adapter is ever set and
		// rows reads -1.
		settle();
		View steel = a.getSupportFragmentManager().getFragments().get(1).getView();
		ListView steelList = (ListView) steel.findViewById(R.id.content_view);
		assertEquals(-1, rows(steelList));
		// With the password restored, a pull on that page loads its first 20 rows.
		me.put("password", "123456");
		pull(steel);
		waitFor(() -> rows(steelList) == 20);
	}

	/** Which of order_list and order_list_empty the page shows. */
	private static String shown(OrderListActivity a) {
		boolean list = page(a).findViewById(R.id.order_list).getVisibility() == View.VISIBLE;
		boolean empty = page(a).findViewById(R.id.order_list_empty).getVisibility() == View.VISIBLE;
		// Equal visibilities report "both or none", so an assertion fails if the page shows both
		// views or neither.
		return list == empty ? "both or none" : list ? "list" : "empty";
	}

	private OrderDetailActivity open(OrderListActivity a, ListView list) {
		list.performItemClick(list.getChildAt(0), 0, 0);
		OrderDetailActivity d = start(OrderDetailActivity.class, next(a));
		waitFor(() -> text(d, R.id.order_num).startsWith("运单["));
		return d;
	}

	@Test
	public void detailShipsThenConfirmsReceiptAndMyOrdersFollow() {
		// Driver 6 has two orders. Row 0 is order 110, waiting to ship.
		loginToMain("13800000006");
		OrderListActivity a = start(OrderListActivity.class, null);
		ListView list = list(a);
		waitFor(() -> rows(list) == 2);
		OrderDetailActivity d = open(a, list);
		assertEquals("运单[110]", text(d, R.id.order_num));
		assertEquals("待发货", text(d, R.id.order_status));
		assertEquals(R.drawable.order_status_wait_delivery_bg, shadowOf(d.findViewById(R.id.order_status).getBackground()).getCreatedFromResId());
		assertEquals(View.VISIBLE, d.findViewById(R.id.send_goods_layout).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.signed_goods_layout).getVisibility());
		WebView web = (WebView) d.findViewById(R.id.order_detail_webView);
		// The WebView exposes the activity itself under the name android, and the last URL loaded
		// calls the page's getData().
		assertSame(d, shadowOf(web).getJavascriptInterface("android"));
		assertEquals("javascript:getData()", shadowOf(web).getLastLoadedUrl());
		assertEquals(110, JSON.parseObject(d.getOrderDetailForHtml()).getIntValue("id"));
		// A WebView page can call only methods marked @JavascriptInterface, so each of these three
		// is checked for it.
		for (java.lang.reflect.Method m : OrderDetailActivity.class.getDeclaredMethods())
			if (m.getName().matches("getOrderDetailForHtml|formatDate|callPhone"))
				assertTrue(m.getName(), m.isAnnotationPresent(JavascriptInterface.class));
		MapView map = (MapView) d.findViewById(R.id.baidu_map_View);
		waitFor(() -> !map.getMap().getOverlays().isEmpty());

		// Confirming finishes the detail, shows a toast, sets status 4 in the store and returns
		// result code 20.
		click(d, R.id.confirm_sd_button);
		assertEquals("确认发货？", confirm());
		waitFor(d::isFinishing);
		assertEquals("已确认发货!", lastToast());
		assertEquals(4, order(110).getIntValue("status"));
		assertEquals(20, shadowOf(d).getResultCode());
		// d was started apart from a, so its result is handed to the list by hand. The list then
		// reloads row 0 as 待收货.
		shadowOf(a).receiveResult(d.getIntent(), 20, shadowOf(d).getResultIntent());
		waitFor(() -> text(row(list, 0, null), R.id.order_status).equals("待收货"));

		// Second round: the receipt layout shows, confirming receipt sets status 5, and row 0
		// reads 已完成.
		OrderDetailActivity d2 = open(a, list);
		assertEquals("待收货", text(d2, R.id.order_status));
		assertEquals(View.VISIBLE, d2.findViewById(R.id.signed_goods_layout).getVisibility());
		click(d2, R.id.confirm_receiver_button);
		assertEquals("确认收货？", confirm());
		waitFor(d2::isFinishing);
		assertEquals(5, order(110).getIntValue("status"));
		shadowOf(a).receiveResult(d2.getIntent(), 20, shadowOf(d2).getResultIntent());
		waitFor(() -> text(row(list, 0, null), R.id.order_status).equals("已完成"));
	}
}
