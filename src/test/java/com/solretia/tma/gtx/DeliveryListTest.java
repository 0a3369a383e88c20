package com.solretia.tma.gtx;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;
import com.solretia.tma.gtx.application.DriverApplication;
import com.solretia.tma.view.Delivery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeliveryListTest extends DeliveryCase {

	@Test
	public void deliveryTabListsTheDriversDispatchOrders() {
		DeliveryListActivity list = deliveryTab("13800000001");
		assertEquals(View.GONE, list.findViewById(R.id.ll_empty).getVisibility());
		assertEquals(5, adapter(list).getCount());
		View paid = row(list, 502, null);
		assertEquals("河北省邯郸市复兴区", text(paid, R.id.order_route));
		assertEquals("河北省石家庄市长安区(902)", text(paid, R.id.order_route_end));
		assertEquals("焊管", text(paid, R.id.order_product));
		assertEquals("单价:60元/吨 重量:30吨 数量:20件 总价:1800元", text(paid, R.id.order_price) + " "
				+ text(paid, R.id.order_weight) + " " + text(paid, R.id.order_qty) + " " + text(paid, R.id.order_amount));
		assertEquals("已完成", text(paid, R.id.statusDis));
		assertEquals("评价", text(paid, R.id.tv_evaluation));
		assertEquals("975338", text(paid, R.id.verifyCode));
		assertEquals(View.VISIBLE, paid.findViewById(R.id.relati_have_paid).getVisibility());
		assertEquals(View.VISIBLE, paid.findViewById(R.id.docu_source).getVisibility());
		assertEquals(View.GONE, paid.findViewById(R.id.wb_bill_info_rl).getVisibility());
		View u8 = row(list, 504, null);
		assertEquals("实提量:32.6吨", text(u8, R.id.actual_extract_weight));
		assertEquals("GYL-2024-0501", text(row(list, 501, null), R.id.wb_bill_info));
		assertEquals("已评价", text(row(list, 503, null), R.id.tv_evaluation));
	}

	@Test
	public void driverWithoutDeliveriesSeesTheEmptyHint() {
		DeliveryListActivity list = deliveryTab("13800000005");
		assertEquals(View.VISIBLE, list.findViewById(R.id.ll_empty).getVisibility());
	}

	@Test
	public void recycledRowsShowOnlyTheirOwnValues() {
		record(501).put("payBillStatus", "10");
		record(501).remove("price");
		record(501).remove("weight");
		DeliveryListActivity list = deliveryTab("13800000001");
		View recycled = row(list, 504, row(list, 502, null));
		View reused = row(list, 501, recycled);
		assertEquals(View.GONE, reused.findViewById(R.id.relati_have_paid).getVisibility());
		assertEquals("", text(reused, R.id.order_price) + text(reused, R.id.order_weight)
				+ text(reused, R.id.actual_extract_weight));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageUntilAllAreShown() {
		for (int i = 0; i < 25; i++) {
			JSONObject d = (JSONObject) record(501).clone();
			d.put("deliveryId", 700 + i);
			d.put("driverId", 5);
			SERVER.store().list("deliveries").add(d);
		}
		DeliveryListActivity list = deliveryTab("13800000005");
		ListView lv = listView(list);
		assertEquals(20, adapter(list).getCount());
		for (int i = 0; i < 2; i++) {
			lv.setSelection(adapter(list).getCount() - 1);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			settle();
		}
		assertEquals(25, adapter(list).getCount());
		record(700).put("status", "20");
		pull(list);
		assertEquals(25, adapter(list).getCount());
		assertEquals("待装货", text(row(list, 700, null), R.id.statusDis));
	}

	@Test
	public void aGrabReloadsTheListOnceEvenAfterTheTabWasShownAgain() {
		DeliveryListActivity list = deliveryTab("13800000006");
		org.robolectric.android.controller.ActivityController<DeliveryListActivity> again =
				org.robolectric.Robolectric.buildActivity(DeliveryListActivity.class).setup();
		again.pause().stop().restart().start().resume();
		long receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(w -> w.broadcastReceiver.getClass().getEnclosingClass() == DeliveryListActivity.class).count();
		assertEquals(2, receivers);
		JSONObject d = (JSONObject) record(601).clone();
		d.put("deliveryId", 603);
		SERVER.store().list("deliveries").add(d);
		((DriverApplication) list.getApplication()).modifyDelivery();
		waitFor(() -> adapter(list).getCount() == 3);
	}

	@Test
	public void lineButtonKeepsTheRouteAndOpensTheHomeTab() {
		DeliveryListActivity list = deliveryTab("13800000001");
		row(list, 501, null).findViewById(R.id.res_list_backs).performClick();
		waitFor(() -> peek(list) != null);
		Intent home = next(list);
		SharedPreferences sp = list.getSharedPreferences("destDept", Activity.MODE_PRIVATE);
		assertEquals("河北省唐山市丰南区", sp.getString("dept", null));
		assertEquals("天津市滨海新区", sp.getString("dest", null));
		MainActivity main = start(MainActivity.class, home);
		assertEquals("home_tab", main.getTabHost().getCurrentTabTag());
		assertTrue(((RadioButton) main.findViewById(R.id.radio_home)).isChecked());
	}

	@Test
	public void evaluationSavesEveryItemAndMarksTheRow() {
		DeliveryListActivity list = deliveryTab("13800000001");
		row(list, 501, null).findViewById(R.id.res_list_evaluation).performClick();
		Intent started = next(list);
		EvaluationActivity evaluation = start(EvaluationActivity.class, started);
		ListView items = (ListView) evaluation.findViewById(R.id.listview);
		waitFor(() -> items.getAdapter() != null);
		assertEquals(3, items.getAdapter().getCount());
		View first = items.getAdapter().getView(0, null, items);
		assertEquals("发货方服务态度", text(first, R.id.textview));
		assertEquals("满意一般不满意", text(first, R.id.radiobutton1) + text(first, R.id.radiobutton2)
				+ text(first, R.id.radiobutton3));
		first.findViewById(R.id.radiobutton1).performClick();
		assertEquals("请对装货效率做出评价!", toastAfter(() -> click(evaluation, R.id.btn_commit)));
		items.getAdapter().getView(1, null, items).findViewById(R.id.radiobutton3).performClick();
		items.getAdapter().getView(2, null, items).findViewById(R.id.radiobutton2).performClick();
		assertEquals("保存成功！", toastAfter(() -> click(evaluation, R.id.btn_commit)));
		assertTrue(evaluation.isFinishing());
		assertEquals("Y", record(501).getString("ifCyJudge"));
		assertEquals(3, SERVER.store().filter("evaluations", e -> e.getIntValue("deliveryId") == 501
				&& "CJ".equals(e.getString("judgeFrom")) && e.getIntValue("transId") == 301).size());
		shadowOf(list).receiveResult(started, shadowOf(evaluation).getResultCode(), shadowOf(evaluation).getResultIntent());
		assertEquals("已评价", text(row(list, 501, null), R.id.tv_evaluation));
		assertEquals("该调度单已被评价过了!", toastAfter(() ->
				row(list, 501, null).findViewById(R.id.res_list_evaluation).performClick()));
		assertNull(next(list));
	}
}
