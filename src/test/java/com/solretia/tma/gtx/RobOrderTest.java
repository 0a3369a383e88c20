/*
 * Tests the order hall screen. hall logs a driver in and starts the screen. cards waits until the
 * pager shows a given number of cards, and card finds one card among the pager's child views by
 * its header. The tests cover the card fields, auto-advance and refresh, robbing with its
 * confirmation, orders taken by another driver, the current-order panel with location-based
 * next-step text, a failed lookup, and when the order screens register their broadcast receivers.
 */
package com.solretia.tma.gtx;

import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.solretia.tma.gtx.service.LocationService;
import com.solretia.tma.util.DateTimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RobOrderTest extends OrderScreens {

	private RobOrderActivity hall(String phone) {
		loginToMain(phone);
		return start(RobOrderActivity.class, null);
	}

	/**
	 * The pager may be absent until the screen's data has loaded, so it is tested for null before
	 * its adapter count is read.
	 */
	private static ViewPager cards(RobOrderActivity a, int count) {
		waitFor(() -> a.findViewById(R.id.view_pager) != null && ((ViewPager) a.findViewById(R.id.view_pager)).getAdapter().getCount() == count);
		return (ViewPager) a.findViewById(R.id.view_pager);
	}

	/** The card of the order in the pager, or null. */
	private static View card(ViewPager pager, int id) {
		// Searches only the cards the pager has built as child views; another order gives null.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (text(pager.getChildAt(i), R.id.rob_order_header_title).equals("新运单[" + id + "]"))
				return pager.getChildAt(i);
		return null;
	}

	/**
	 * Starts the location service and waits for a first fix, which the next-step texts on the
	 * current-order panel depend on.
	 */
	private static void located() {
		Robolectric.setupService(LocationService.class);
		waitFor(() -> LocationService.getLastLocation() != null);
	}

	@Test
	public void hallShowsACardPerPublishedOrderAdvancesAndReloads() {
		RobOrderActivity a = hall("13800000001");
		ViewPager pager = cards(a, 4);
		assertEquals(View.VISIBLE, a.findViewById(R.id.rob_order_layout).getVisibility());
		View c = card(pager, 101);
		// The card texts are joined with bars so a single comparison covers every field, in this
		// order.
		int[] ids = {R.id.rob_order_price_text_view, R.id.rob_order_weight_text_view, R.id.rob_order_desp_text_view, R.id.rob_order_dest_text_view,
				R.id.rob_order_get_order_text_view, R.id.rob_order_remark_text_view, R.id.rob_order_catalog_text_view, R.id.rob_order_duration_text_view};
		String shown = "";
		for (int id : ids)
			shown += text(c, id) + "|";
		assertEquals("2600|32|河北省唐山市丰南区钢城大街18号|天津市滨海新区港城大道66号|河北省唐山市丰南区钢城大街18号\n(周发货-13900000011)|带好篷布| - 钢铁|24小时("
				+ DateTimeUtil.formatMinute(new Date(order(101).getLongValue("createTime"))) + ")|", shown);
		Spanned getOrder = (Spanned) ((TextView) c.findViewById(R.id.rob_order_get_order_text_view)).getText();
		// The get-order text has a clickable span; clicking it dials the shipper's number.
		getOrder.getSpans(0, getOrder.length(), ClickableSpan.class)[0].onClick(c);
		assertEquals("tel:13900000011", next(a).getDataString());
		// An order without a remark or a category shows defaults instead.
		assertEquals("无", text(card(pager, 102), R.id.rob_order_remark_text_view));
		assertEquals(" - 无分类", text(card(pager, 102), R.id.rob_order_catalog_text_view));

		// nobody touches the screen: the next card comes up and "k/n" follows
		waitFor(() -> pager.getCurrentItem() > 0);
		// The counter is one-based, so the item at index k shows as k+1 out of 4.
		assertEquals((pager.getCurrentItem() + 1) + "/4", text(a, R.id.current_pos_text_view));

		// An order set to status 7 drops out of the hall at the next refresh.
		order(104).put("status", 7);
		click(a, R.id.rob_order_list_refresh_layout);
		cards(a, 3);
		for (int id : new int[]{101, 102, 103})
			order(id).put("status", 7);
		click(a, R.id.rob_order_list_refresh_layout);
		// With no cards left, the empty view and its waiting text are shown.
		cards(a, 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.current_rob_order_empty).getVisibility());
		assertEquals("当前未接收到新运单，等待中...", text(a, R.id.current_rob_order_empty_text));
	}

	@Test
	public void robbingAsksThenShowsTheCurrentOrder() {
		RobOrderActivity a = hall("13800000001");
		card(cards(a, 4), 101).findViewById(R.id.rob_order_rob_button).performClick();
		// confirm returns the text of the confirm dialog and accepts it.
		assertEquals("101号运单从河北省唐山市丰南区钢城大街18号到天津市滨海新区港城大道66号，价格2600元，确认抢单吗？", confirm());
		waitFor(() -> "抢单成功！".equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.progress_hint_text_view)));
		// On the server the order now has status 2 and belongs to driver 1.
		assertEquals(2, order(101).getIntValue("status"));
		assertEquals(1, order(101).getIntValue("driverId"));
		// The panel switch shows only after later(1000).
		later(1000);
		assertEquals(View.GONE, a.findViewById(R.id.rob_order_layout).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.current_order_layout).getVisibility());
		assertEquals("101", text(a, R.id.current_order_id));
		// The status text keeps its leading spaces.
		assertEquals("  待确认", text(a, R.id.order_status));
	}

	@Test
	public void anOrderTakenMeanwhileLosesItsCardAndTellsWhy() {
		RobOrderActivity a = hall("13800000001");
		ViewPager pager = cards(a, 4);
		// Another driver takes the order after the cards loaded, so robbing it fails on the
		// server.
		order(102).put("status", 2);
		order(102).put("driverId", 4);
		card(pager, 102).findViewById(R.id.rob_order_rob_button).performClick();
		confirm();
		// The failed card is removed, leaving three, and a toast gives the reason.
		cards(a, 3);
		assertNull(card(pager, 102));
		assertEquals("领取失败 ,该运单已被其他司机抢走", lastToast());
	}

	@Test
	public void aDriverWithAnOrderUnderWaySeesItsPanel() {
		// The mock position must be set before the service starts, so that located gets a fix.
		LocationClient.setMockPosition(39.08, 117.2);
		located();
		RobOrderActivity a = hall("13800000006");
		// This driver already has order 110 under way, so the screen opens on the current-order
		// panel.
		waitFor(() -> a.findViewById(R.id.current_order_id) != null && text(a, R.id.current_order_id).equals("110"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.current_order_layout).getVisibility());
		int[] ids = {R.id.current_order_price, R.id.current_order_weight, R.id.current_order_qty, R.id.current_order_get_order_address,
				R.id.current_order_departure, R.id.current_order_destination, R.id.current_order_remark, R.id.order_status};
		String shown = "";
		for (int id : ids)
			shown += text(a, id) + "|";
		// Weight 31, quantity 0, no remark and status waiting for delivery, with places joined to
		// their contact name and phone.
		assertEquals("3000|31|0|天津市滨海新区港城大道66号\n(周发货-13900000011)|天津市滨海新区港城大道66号\n(吴装货-13900000012)|"
				+ "山东省济南市历城区工业北路120号\n(郑收货-13900000013)|无|  待发货|", shown);
		assertEquals(View.VISIBLE, a.findViewById(R.id.pay_status_successed).getVisibility());
		assertEquals(R.drawable.order_status_wait_delivery_bg, shadowOf(a.findViewById(R.id.order_status).getBackground()).getCreatedFromResId());
		assertNotNull(((ImageView) a.findViewById(R.id.qr_image_view)).getDrawable());
		// The next-step texts fill in only after the location is known; the destination text
		// carries a distance in whole kilometres.
		waitFor(() -> text(a, R.id.current_order_next_step_desp).endsWith(" 附近"));
		waitFor(() -> text(a, R.id.current_order_next_step_dest).matches("天津市滨海新区港城大道66号\\(距离约\\d+公里\\)"));

		click(a, R.id.qr_image_view);
		// Tapping the QR image passes the order id as the extra s1.
		assertEquals("110", next(a).getStringExtra("s1"));
		// The map toggle hides the map and changes its hint, and a second tap shows the map again.
		click(a, R.id.switch_baidu_map_button_layout);
		assertEquals(View.GONE, a.findViewById(R.id.baidu_map_fragment_container).getVisibility());
		assertEquals("显示地图", text(a, R.id.switch_baidu_map_hint));
		click(a, R.id.switch_baidu_map_button_layout);
		assertEquals(View.VISIBLE, a.findViewById(R.id.baidu_map_fragment_container).getVisibility());
		click(a, R.id.full_baidu_map_button_layout);
		assertEquals(FullScreenBaiduMapActivity.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void aRobbedOrderWithoutAnyGetOrderPlaceShowsItsNextStepAsUnknown() {
		located();
		// Order 106 is marked robbed with neither a get-order address nor a publisher, which
		// leaves the next-step destination with nothing to show.
		order(106).put("status", 2);
		order(106).remove("getOrderAddress");
		order(106).remove("publisher");
		RobOrderActivity a = hall("13800000001");
		waitFor(() -> a.findViewById(R.id.current_order_id) != null && text(a, R.id.current_order_id).equals("106"));
		assertEquals("", text(a, R.id.current_order_get_order_address));
		waitFor(() -> text(a, R.id.current_order_next_step_desp).endsWith(" 附近"));
		settle();
		// settle lets the remaining updates run before the fallback text is checked.
		assertEquals("未知", text(a, R.id.current_order_next_step_dest));
	}

	@Test
	public void aFailedLookUpOfTheCurrentOrderSaysWhyAndShowsTheHall() {
		loginToMain("13800000001");
		SERVER.expireSessions();
		// With sessions expired and the password changed on the server, the screen cannot log in
		// again, so the lookup fails.
		SERVER.store().driverByPhone("13800000001").put("password", "654321"); // changed elsewhere: no new session
		RobOrderActivity a = start(RobOrderActivity.class, null);
		waitFor(() -> a.findViewById(R.id.view_pager) != null);
		// The hall is still shown, together with a toast telling the driver to log in again.
		assertEquals(View.VISIBLE, a.findViewById(R.id.rob_order_layout).getVisibility());
		assertEquals("登录已失效，请重新登录", lastToast());
	}

	/**
	 * Counts the registered receivers whose filter includes the action.
	 */
	private static int listening(String action) {
		int n = 0;
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			n += w.getIntentFilter().hasAction(action) ? 1 : 0;
		return n;
	}

	@Test
	public void theOrderScreensListenOnlyWhileStarted() {
		ActivityController<?>[] screens = {Robolectric.buildActivity(RobOrderActivity.class).setup(), Robolectric.buildActivity(OrderListActivity.class).setup()};
		// A full stop, restart and resume cycle must not leave a second receiver behind, so
		// exactly one receiver per action remains.
		for (ActivityController<?> c : screens)
			c.pause().stop().restart().resume();
		assertEquals(1, listening("com.yaojet.tma.ROBORDER_LIST_CHANGE"));
		assertEquals(1, listening("com.yaojet.tma.ORDER_LISTVIEW_CHANGE"));
		// After both screens stop, no receiver for the current-order state action remains.
		for (ActivityController<?> c : screens)
			c.pause().stop();
		assertEquals(0, listening("com.yaojet.tma.CURRENT_ORDER_NEW_STATE"));
	}
}
