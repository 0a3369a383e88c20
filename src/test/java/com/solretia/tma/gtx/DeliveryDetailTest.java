/*
 * Robolectric tests that walk the delivery detail screen through its status steps against the
 * in-process test server. Each test opens a seeded driver's delivery from the delivery tab and
 * acts on the screen's buttons, dialogs and popups. It then checks the toast or view text and the
 * record the server kept. For status changes it goes back to the list and reads the row's new
 * status. step and popup are shared helpers used across the tests.
 */
package com.solretia.tma.gtx;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.solretia.tma.gtx.service.LocationService;
import com.zxing.EncodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeliveryDetailTest extends DeliveryCase {

	/**
	 * Reads the content of the application's most recent popup window; callers wait until one
	 * exists first, because getLatestPopupWindow gives null before that and this call would then
	 * throw.
	 */
	static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Types the weight, presses the button and 确定; returns the toast. */
	static String step(DeliveryDetailActivity detail, int field, String weight, int button) {
		type(detail, field, weight);
		click(detail, button);
		// Validation toasts, such as the one for an empty weight, are caught here too, so the same
		// helper serves both rejected and accepted input.
		return toastAfter(DeliveryCase::confirm);
	}

	@Test
	public void aRowOpensItsStepAndPage() {
		DeliveryDetailActivity detail = open(deliveryTab("13800000001"), 501);
		// Number and status are joined so one assertion checks both; the status text carries its
		// own leading separator.
		assertEquals("跟踪单[501]·待收货", text(detail, R.id.order_num) + text(detail, R.id.order_status));
		String screen = describe(detail);
		// Only the current step's actions may show: receiving and uploading the receipt are
		// present, and the pick-up and loading buttons must be absent.
		assertTrue(screen.contains("button: 确认收货") && screen.contains("上传回单"));
		assertFalse(screen.contains("确认取单") || screen.contains("确认装货"));
		// The activity itself is registered as the WebView's "android" JavaScript interface, so
		// the page calls back into it.
		assertEquals(detail, shadowOf((WebView) detail.findViewById(R.id.order_detail_webView)).getJavascriptInterface("android"));
		// getOrderDetailForHtml is what that page reads: JSON carrying the delivery id and a
		// non-empty deliverTimes.
		JSONObject json = JSONObject.parseObject(detail.getOrderDetailForHtml());
		assertEquals(501, json.getIntValue("deliveryId"));
		assertTrue(json.getString("deliverTimes").length() > 0);
	}

	@Test
	public void pickingUpIsConfirmedAndTheRowMovesToLoading() {
		DeliveryListActivity list = deliveryTab("13800000006");
		DeliveryDetailActivity detail = open(list, 601);
		assertEquals("·待取单", text(detail, R.id.order_status));
		click(detail, R.id.confirm_sbill_button);
		// Pressing the button shows a confirm dialog first; its message is read from the dialog's
		// decor view.
		assertEquals("确认取单？未真实取单前请不要确认取单！", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_message));
		assertEquals("已确认取单!", toastAfter(DeliveryCase::confirm));
		// Going back to the list lets it reload, so the row shows the status the server now holds.
		backTo(list, detail);
		assertEquals("待装货", text(row(list, 601, null), R.id.statusDis));
		// Confirming pick-up also makes the server stamp billTime on the stored record.
		assertNotNull(record(601).get("billTime"));
	}

	@Test
	public void loadingNeedsItsWeight() {
		// Setting status "20" on the stored record before opening puts delivery 601 straight at
		// the loading step.
		record(601).put("status", "20");
		DeliveryListActivity list = deliveryTab("13800000006");
		DeliveryDetailActivity detail = open(list, 601);
		assertEquals("·待装货", text(detail, R.id.order_status));
		// An empty weight is refused with a toast before anything is sent.
		assertEquals("请输入确认装货重量", step(detail, R.id.confirm_sd_edittext, "", R.id.confirm_sd_button));
		assertEquals("已确认发货!", step(detail, R.id.confirm_sd_edittext, "27.54321", R.id.confirm_sd_button));
		backTo(list, detail);
		assertEquals("待收货", text(row(list, 601, null), R.id.statusDis));
		// The weight is kept to four decimal places: 27.54321 is stored as 27.5432.
		assertEquals("27.5432", record(601).getString("truckLoadingWeight"));
	}

	@Test
	public void receivingChecksTheWeightAndTheReceiptThenFinishes() {
		DeliveryListActivity list = deliveryTab("13800000001");
		DeliveryDetailActivity detail = open(list, 501);
		// The checks run in order, and each input passes only the earlier ones: empty is refused
		// first, 32.5 is refused for exceeding the loading weight, and 31.9 passes the weight
		// check but is stopped because no receipt is uploaded.
		String[] weights = {"", "32.5", "31.9"};
		String[] toasts = {"请输入确认收货重量", "收货重量不用大于装车重量!请重新输入", "请先上传回单"};
		for (int i = 0; i < weights.length; i++) {
			assertEquals(toasts[i], step(detail, R.id.confirm_receiver_edittext, weights[i], R.id.confirm_receiver_button));
		}
		// Marking the receipt uploaded on the server, then opening the screen again, lets the new
		// screen pick up the flag.
		record(501).put("ifUploadReceiptFlag", "1");
		DeliveryDetailActivity again = open(list, 501);
		assertEquals("已确认收货!", step(again, R.id.confirm_receiver_edittext, "31.9", R.id.confirm_receiver_button));
		backTo(list, again);
		assertEquals("已完成", text(row(list, 501, null), R.id.statusDis));
		// Receiving writes the received weight and sets the bill's pay_amount, shown with two
		// decimals.
		assertEquals("31.9 2536.80", record(501).getString("takeDeliveryWeight") + " "
				+ record(501).getJSONObject("bill").getString("pay_amount"));
		// The transport that delivery 501 belongs to is completed as well: status "30" and a
		// completeDate.
		JSONObject transport = SERVER.store().find("transports", "transId", 301);
		assertEquals("30", transport.getString("status"));
		assertNotNull(transport.get("completeDate"));
	}

	@Test
	public void aPurchaseOrderCannotBeReceivedByHand() {
		// Delivery 504 is a purchase order, so the receive weight field is hidden.
		DeliveryDetailActivity detail = open(deliveryTab("13800000001"), 504);
		assertEquals(View.GONE, detail.findViewById(R.id.confirm_receiver_edittext).getVisibility());
		// Clearing the dialogs first lets the last assertion prove that the button opened no
		// confirm dialog, only the toast.
		ShadowDialog.reset();
		assertEquals("采购单无法手工确认收货，请联系发货单位，谢谢！", toastAfter(() -> click(detail, R.id.confirm_receiver_button)));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void billShowsTheSettledAmountsOrThatThereIsNone() {
		DeliveryListActivity list = deliveryTab("13800000001");
		// Clicking the row's item opens the detail screen; next(list) gives the intent that start
		// then uses.
		row(list, 502, null).findViewById(R.id.res_list).performClick();
		synchronized (SERVER.store()) { // asked before the detail is answered
			// The lock is released when the block ends, and the held-back replies then arrive.
			click(start(DeliveryDetailActivity.class, next(list)), R.id.look);
		}
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		View bill = popup();
		// The bill fields of delivery 502 are joined with spaces so one assertion covers all four
		// amounts.
		assertEquals("30 29.85 0.15 1563.00", text(bill, R.id.price_2) + " " + text(bill, R.id.price_3) + " "
				+ text(bill, R.id.price_4) + " " + text(bill, R.id.price_6));
		click(open(list, 501), R.id.look);
		// Waiting for a popup other than the first keeps the check from reading the earlier bill.
		waitFor(() -> popup() != bill);
		assertTrue(describe(popup()).contains("该调度单尚未结算"));
	}

	@Test
	public void codeButtonShowsTheDeliveryQrCode() {
		DeliveryDetailActivity detail = open(deliveryTab("13800000001"), 501);
		click(detail, R.id.delivery_verify_code_pic);
		// The code button starts the encoder with "DELIVERY:" plus the delivery id in the "s1"
		// extra.
		Intent intent = next(detail);
		assertEquals("DELIVERY:501", intent.getStringExtra("s1"));
		assertTrue(describe(start(EncodeActivity.class, intent)).contains("DELIVERY:501"));
	}

	@Test
	public void mapRoutesFromHereToTheNextStopAndCanBeHidden() {
		// A mocked device position feeds LocationService, which the detail map uses as the route's
		// start.
		LocationClient.setMockPosition(39.9, 116.4);
		Robolectric.buildService(LocationService.class).create();
		try {
			waitFor(() -> LocationService.getLastLocation() != null);
			DeliveryDetailActivity detail = open(deliveryTab("13800000001"), 501);
			View map = detail.findViewById(R.id.baidu_map_fragment_container);
			List<Marker> markers = ((MapView) map.findViewById(R.id.baidu_map_View)).getMap().getMarkers();
			// Markers are added asynchronously, so wait until at least two exist.
			waitFor(() -> markers.size() >= 2);
			// from here to the destination, not from the loading place
			for (LatLng stop : new LatLng[]{new LatLng(39.9, 116.4), new LatLng(39.0035, 117.7114), new LatLng(39.576, 118.0853)}) {
				// The expected flag is computed from the latitude: the first two stops must have a
				// marker and the third must have none.
				assertEquals(stop.latitude != 39.576, markers.stream().anyMatch(m -> m.getPosition().equals(stop)));
			}
			click(detail, R.id.switch_baidu_map_button_layout);
			// Hiding switches the hint text and makes the map container GONE; the second click
			// restores both.
			assertEquals("显示地图" + View.GONE, text(detail, R.id.switch_baidu_map_hint) + map.getVisibility());
			click(detail, R.id.switch_baidu_map_button_layout);
			assertEquals("隐藏地图" + View.VISIBLE, text(detail, R.id.switch_baidu_map_hint) + map.getVisibility());
		} finally {
			LocationService.clearLastLoc();
			LocationClient.clearMockPosition();
		}
	}
}
