/*
 * Tests the driver's transport list. Rows are built from the fake server's transports, and a row
 * opens its detail screen. Calling the sender waits for the CALL_PHONE permission. The list pages
 * in 20 rows at a time, pull-to-refresh reloads it, and the application's modifyTransport signal
 * makes it reload. copy clones transport 301 under a new id and driver, so a test can add rows
 * without extra seed data.
 */
package com.solretia.tma.gtx;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solretia.tma.gtx.application.DriverApplication;
import com.solretia.tma.view.Transport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TransportListTest extends DeliveryCase {

	static TransportListActivity transports(String phone) {
		login(phone);
		TransportListActivity list = start(TransportListActivity.class, null);
		// The list fills asynchronously, and the adapter stays null until a load has brought data.
		waitFor(() -> adapter(list) != null);
		return list;
	}

	static JSONObject transport(int transId) {
		return SERVER.store().find("transports", "transId", transId);
	}

	static void copy(int transId, int driverId) {
		// Only transId and driverId change, so the copy shows the same route and values as
		// transport 301.
		JSONObject t = (JSONObject) transport(301).clone();
		t.put("transId", transId);
		t.put("driverId", driverId);
		SERVER.store().list("transports").add(t);
	}

	@Test
	public void rowsShowTheTransportsAndOpenTheirDetail() {
		// Removing these fields makes the rows meet missing values, which must show as empty text.
		transport(301).remove("price");
		transport(301).remove("initWeight");
		transport(305).remove("billSender");
		transport(305).remove("statusDis");
		TransportListActivity list = transports("13800000001");
		assertEquals(5, adapter(list).getCount());
		// The third argument is a view to reuse; null builds a fresh row.
		View done = row(list, 302, null);
		assertEquals("从河北省邯郸市复兴区至河北省石家庄市长安区(902)", text(done, R.id.order_route));
		// The expected time is formatted here in the default time zone, in the same pattern the
		// row prints.
		String finished = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(transport(302).getLongValue("completeDate")));
		assertEquals("完成时间:" + finished, text(done, R.id.pickup_date));
		// The status colour depends on the transport, and the reused row below must not keep this
		// one's.
		assertEquals(Color.rgb(109, 188, 45), ((TextView) done.findViewById(R.id.statusDis)).getCurrentTextColor());
		done.findViewById(R.id.res_list).performClick();
		Intent intent = next(list);
		assertEquals(302, intent.getIntExtra("transId", 0));
		TransportDetailActivity detail = start(TransportDetailActivity.class, intent);
		waitFor(() -> text(detail, R.id.rd_detachable).length() > 0);
		assertEquals("已完成|焊管|30|60|20|河北省邯郸市复兴区|", texts(detail.getWindow().getDecorView(), R.id.rd_detachable,
				R.id.rd_good_type_desc, R.id.rd_weight, R.id.rd_price, R.id.rd_qty, R.id.rd_start_plate));
		View reused = row(list, 301, done); // a recycled row shows only its own values
		assertEquals(Color.rgb(255, 0, 0), ((TextView) reused.findViewById(R.id.statusDis)).getCurrentTextColor());
		assertEquals("||", texts(reused, R.id.order_price, R.id.order_weight));
		// Transport 305 lost its sender and its status, so a row reused from 303 must clear both
		// fields.
		assertEquals("||", texts(row(list, 305, row(list, 303, null)), R.id.res_list_lx_button, R.id.statusDis));
	}

	@Test
	public void anEmptyListShowsTheFirstTransportOnceItComes() {
		Intent main = login("13800000005");
		TransportListActivity list = start(TransportListActivity.class, null);
		start(MainActivity.class, main);
		((DriverApplication) list.getApplication()).modifyTransport(); // a reload that finds none either
		settle();
		assertNull(adapter(list));
		// After a transport for driver 5 is added, signalling again must fill the list with that
		// one row.
		copy(999, 5);
		((DriverApplication) list.getApplication()).modifyTransport();
		waitFor(() -> adapter(list) != null && adapter(list).getCount() == 1);
	}

	@Test
	public void contactCallsTheSenderOnceCallingIsAllowed() {
		TransportListActivity list = transports("13800000001");
		row(list, 302, null).findViewById(R.id.res_list_lx).performClick();
		// Without CALL_PHONE, the click only asks for the permission and starts no call.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(list).getAction());
		assertNull(next(list));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		row(list, 302, null).findViewById(R.id.res_list_lx).performClick();
		Intent call = next(list);
		assertEquals(Intent.ACTION_CALL + " tel:03155550101", call.getAction() + " " + call.getData());
		// A transport with no sender number shows a toast instead of calling.
		assertEquals("电话号码为空，不能拨打！", toastAfter(() -> row(list, 303, null).findViewById(R.id.res_list_lx).performClick()));
		assertNull(next(list));
	}

	@Test
	public void pagesLoadPullRefreshesAndAChangeReloadsOnce() {
		// 25 transports for driver 5 are more than the first page of 20, so scrolling to row 19
		// loads the remaining five.
		for (int i = 0; i < 25; i++) {
			copy(900 + i, 5);
		}
		Intent main = login("13800000005");
		ActivityController<TransportListActivity> controller = Robolectric.buildActivity(TransportListActivity.class).setup();
		TransportListActivity list = controller.get();
		waitFor(() -> adapter(list) != null);
		assertEquals(20, adapter(list).getCount());
		((ListView) list.findViewById(R.id.content_view)).setSelection(19);
		// Advances the main looper's clock so the delayed load-more step runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> adapter(list).getCount() == 25);
		transport(900).put("statusDis", "已完成");
		pull(list);
		assertEquals("已完成", text(row(list, 900, null), R.id.statusDis));
		// A full stop and restart cycle must leave exactly one receiver registered by the screen,
		// not one per start.
		controller.pause().stop().restart().start().resume();
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(w -> w.broadcastReceiver.getClass().getEnclosingClass() == TransportListActivity.class).count());
		copy(999, 5);
		start(MainActivity.class, main);
		((DriverApplication) list.getApplication()).modifyTransport();
		// The change signal reloads the list, and the newly added transport 999 comes first.
		waitFor(() -> ((Transport) adapter(list).getItem(0)).getTransId() == 999);
	}
}
