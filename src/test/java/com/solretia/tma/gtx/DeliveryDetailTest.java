package com.solretia.tma.gtx;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.alibaba.fastjson.JSONObject;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeliveryDetailTest extends DeliveryCase {

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static int visibility(DeliveryDetailActivity detail, int id) {
		return detail.findViewById(id).getVisibility();
	}

	@Test
	public void aRowOpensItsStepPageAndReceipt() {
		DeliveryDetailActivity detail = open(deliveryTab("13800000001"), 501);
		assertEquals(501, detail.getIntent().getIntExtra("deliveryId", 0));
		assertEquals("跟踪单[501]·待收货", text(detail.getWindow().getDecorView(), R.id.order_num)
				+ text(detail.getWindow().getDecorView(), R.id.order_status));
		assertEquals(View.VISIBLE, visibility(detail, R.id.signed_goods_layout));
		assertEquals(View.GONE, visibility(detail, R.id.send_sbill_layout) + visibility(detail, R.id.send_goods_layout) - View.GONE);
		assertEquals(View.VISIBLE, visibility(detail, R.id.linear_signed_thereceipt));
		WebView page = (WebView) detail.findViewById(R.id.order_detail_webView);
		assertEquals(detail, shadowOf(page).getJavascriptInterface("android"));
		JSONObject json = JSONObject.parseObject(detail.getOrderDetailForHtml());
		assertEquals("天津市滨海新区", json.getString("endPlate"));
		assertTrue(json.getString("deliverTimes").length() > 0);
	}

	@Test
	public void pickingUpIsConfirmedAndTheRowMovesToLoading() {
		DeliveryListActivity list = deliveryTab("13800000006");
		DeliveryDetailActivity detail = open(list, 601);
		assertEquals("·待取单", text(detail.getWindow().getDecorView(), R.id.order_status));
		click(detail, R.id.confirm_sbill_button);
		String[] question = new String[1];
		assertEquals("已确认取单!", toastAfter(() -> question[0] = confirm()));
		assertEquals("确认取单？未真实取单前请不要确认取单！", question[0]);
		assertTrue(detail.isFinishing());
		backTo(list, detail, detail.getIntent());
		assertEquals("待装货", text(row(list, 601, null), R.id.statusDis));
		assertEquals("20", record(601).getString("status"));
		assertNotNull(record(601).get("billTime"));
	}

	@Test
	public void loadingNeedsItsWeight() {
		record(601).put("status", "20");
		DeliveryListActivity list = deliveryTab("13800000006");
		DeliveryDetailActivity detail = open(list, 601);
		assertEquals("·待装货", text(detail.getWindow().getDecorView(), R.id.order_status));
		click(detail, R.id.confirm_sd_button);
		assertEquals("请输入确认装货重量", toastAfter(DeliveryCase::confirm));
		type(detail, R.id.confirm_sd_edittext, "27.54321");
		click(detail, R.id.confirm_sd_button);
		assertEquals("已确认发货!", toastAfter(DeliveryCase::confirm));
		backTo(list, detail, detail.getIntent());
		assertEquals("待收货", text(row(list, 601, null), R.id.statusDis));
		assertEquals("27.5432", record(601).getString("truckLoadingWeight"));
	}

	@Test
	public void receivingChecksTheWeightAndTheReceiptThenFinishes() {
		DeliveryListActivity list = deliveryTab("13800000001");
		DeliveryDetailActivity detail = open(list, 501);
		String[] answers = {"", "32.5", "31.9"};
		String[] toasts = {"请输入确认收货重量", "收货重量不用大于装车重量!请重新输入", "请先上传回单"};
		for (int i = 0; i < answers.length; i++) {
			type(detail, R.id.confirm_receiver_edittext, answers[i]);
			click(detail, R.id.confirm_receiver_button);
			assertEquals(toasts[i], toastAfter(DeliveryCase::confirm));
		}
		record(501).put("ifUploadReceiptFlag", "1");
		detail = open(list, 501);
		type(detail, R.id.confirm_receiver_edittext, "31.9");
		click(detail, R.id.confirm_receiver_button);
		assertEquals("已确认收货!", toastAfter(DeliveryCase::confirm));
		backTo(list, detail, detail.getIntent());
		assertEquals("已完成", text(row(list, 501, null), R.id.statusDis));
		assertEquals("31.9", record(501).getString("takeDeliveryWeight"));
		assertEquals("2536.80", record(501).getJSONObject("bill").getString("pay_amount"));
		JSONObject transport = SERVER.store().find("transports", "transId", 301);
		assertEquals("30", transport.getString("status"));
		assertNotNull(transport.get("completeDate"));
	}

	@Test
	public void aPurchaseOrderCannotBeReceivedByHand() {
		DeliveryDetailActivity detail = open(deliveryTab("13800000001"), 504);
		assertEquals(View.GONE, visibility(detail, R.id.confirm_receiver_edittext));
		ShadowDialog.reset();
		assertEquals("采购单无法手工确认收货，请联系发货单位，谢谢！",
				toastAfter(() -> click(detail, R.id.confirm_receiver_button)));
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void billShowsTheSettledAmountsOrThatThereIsNone() {
		DeliveryListActivity list = deliveryTab("13800000001");
		DeliveryDetailActivity settled = open(list, 502);
		click(settled, R.id.look);
		waitFor(() -> popup() != null);
		View bill = popup().getContentView();
		assertEquals("30 29.85 0.15 1563.00", text(bill, R.id.price_2) + " " + text(bill, R.id.price_3) + " "
				+ text(bill, R.id.price_4) + " " + text(bill, R.id.price_6));
		DeliveryDetailActivity open = open(list, 501);
		click(open, R.id.look);
		waitFor(() -> popup().getContentView() != bill);
		PopupWindow none = popup();
		assertTrue(describe(none.getContentView()).contains("该调度单尚未结算"));
	}

	@Test
	public void codeButtonShowsTheDeliveryQrCode() {
		DeliveryDetailActivity detail = open(deliveryTab("13800000001"), 501);
		click(detail, R.id.delivery_verify_code_pic);
		Intent intent = next(detail);
		assertEquals("DELIVERY:501", intent.getStringExtra("s1"));
		assertTrue(describe(start(EncodeActivity.class, intent)).contains("DELIVERY:501"));
	}

	@Test
	public void mapRoutesFromHereToTheNextStopAndCanBeHidden() {
		LocationClient.setMockPosition(39.9, 116.4);
		Robolectric.buildService(LocationService.class).create();
		try {
			waitFor(() -> LocationService.getLastLocation() != null);
			DeliveryDetailActivity detail = open(deliveryTab("13800000001"), 501);
			ViewGroup container = (ViewGroup) detail.findViewById(R.id.baidu_map_fragment_container);
			List<Marker> markers = ((MapView) container.findViewById(R.id.baidu_map_View)).getMap().getMarkers();
			waitFor(() -> markers.size() >= 2);
			assertTrue(markers.stream().anyMatch(m -> m.getPosition().equals(new LatLng(39.9, 116.4))));
			assertTrue(markers.stream().anyMatch(m -> m.getPosition().equals(new LatLng(39.0035, 117.7114))));
			assertFalse(markers.stream().anyMatch(m -> m.getPosition().equals(new LatLng(39.576, 118.0853))));
			click(detail, R.id.switch_baidu_map_button_layout);
			assertEquals("显示地图" + View.GONE, text(detail.getWindow().getDecorView(), R.id.switch_baidu_map_hint) + container.getVisibility());
			click(detail, R.id.switch_baidu_map_button_layout);
			assertEquals("隐藏地图" + View.VISIBLE, text(detail.getWindow().getDecorView(), R.id.switch_baidu_map_hint) + container.getVisibility());
		} finally {
			LocationService.clearLastLoc();
			LocationClient.clearMockPosition();
		}
	}
}
