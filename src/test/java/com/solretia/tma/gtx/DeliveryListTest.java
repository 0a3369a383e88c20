/*
 * Robolectric tests of the driver's delivery list tab and of the evaluation screen it leads to,
 * run against the in-process test server whose stored records the tests edit directly. copies
 * clones delivery 501 under new ids to build lists of a chosen size. Reloads are set off through
 * DriverApplication.modifyDelivery, by scrolling or by pulling, and the tests then check rows, the
 * empty notice and registered receivers. Rows are drawn through the adapter, sometimes with an old
 * row passed as the recycled view, to check that every field is rewritten.
 */
package com.solretia.tma.gtx;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.solretia.tma.gtx.application.DriverApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeliveryListTest extends DeliveryCase {

	/** Copies of delivery 501 for the driver: ids from..from+n-1. */
	static void copies(int driverId, int from, int n) {
		for (int i = 0; i < n; i++) {
			// Each copy keeps all of 501's other fields, so only the id and the driver differ from
			// it.
			JSONObject d = (JSONObject) record(501).clone();
			d.put("deliveryId", from + i);
			d.put("driverId", driverId);
			// Added straight to the store's list, so the app sees the copies only on its next
			// load.
			SERVER.store().list("deliveries").add(d);
		}
	}

	@Test
	public void deliveryTabListsTheDriversDispatchOrders() {
		// Delivery 501 is made unpaid and loses its price and weight, so it can later show that a
		// recycled row drops the values of the row before.
		record(501).put("payBillStatus", "10");
		record(501).remove("price");
		record(501).remove("weight");
		DeliveryListActivity list = deliveryTab("13800000001");
		assertEquals(View.GONE, list.findViewById(R.id.ll_empty).getVisibility());
		// Driver 13800000001 has five seeded deliveries, so the list shows five rows and no empty
		// notice.
		assertEquals(5, adapter(list).getCount());
		View paid = row(list, 502, null);
		// texts joins each view's text followed by "|", so this single string checks ten fields of
		// row 502 in order.
		assertEquals("河北省邯郸市复兴区|河北省石家庄市长安区(902)|焊管|单价:60元/吨|重量:30吨|数量:20件|总价:1800元|已完成|评价|975338|",
				texts(paid, R.id.order_route, R.id.order_route_end, R.id.order_product, R.id.order_price, R.id.order_weight,
						R.id.order_qty, R.id.order_amount, R.id.statusDis, R.id.tv_evaluation, R.id.verifyCode));
		// A paid row shows the paid block and the source, and hides the bill info line.
		assertEquals(View.VISIBLE, paid.findViewById(R.id.relati_have_paid).getVisibility());
		assertEquals(View.VISIBLE, paid.findViewById(R.id.docu_source).getVisibility());
		assertEquals(View.GONE, paid.findViewById(R.id.wb_bill_info_rl).getVisibility());
		assertEquals("实提量:32.6吨", text(row(list, 504, null), R.id.actual_extract_weight));
		assertEquals("GYL-2024-0501", text(row(list, 501, null), R.id.wb_bill_info));
		assertEquals("已评价", text(row(list, 503, null), R.id.tv_evaluation));
		View reused = row(list, 501, paid); // a recycled row shows only its own values
		assertEquals(View.GONE, reused.findViewById(R.id.relati_have_paid).getVisibility());
		assertEquals("||", texts(reused, R.id.order_price, R.id.order_weight));
		// Drawing 501 into 504's recycled row must clear the actual extract weight that 504 had
		// shown.
		assertEquals("", text(row(list, 501, row(list, 504, null)), R.id.actual_extract_weight));
		DeliveryListActivity none = deliveryTab("13800000005");
		assertEquals(View.VISIBLE, none.findViewById(R.id.ll_empty).getVisibility());
		((DriverApplication) none.getApplication()).modifyDelivery(); // a reload that finds none either
		// Letting the first reload finish before the copy is added makes sure it really found no
		// rows.
		settle();
		copies(5, 700, 1); // a grab: the reload's new row replaces the empty notice
		((DriverApplication) none.getApplication()).modifyDelivery();
		// The reload runs asynchronously, and the adapter may not exist yet while the list is
		// empty.
		waitFor(() -> adapter(none) != null && adapter(none).getCount() == 1);
		assertEquals(View.GONE, none.findViewById(R.id.ll_empty).getVisibility());
	}

	@Test
	public void scrollingLoadsTheNextPageAndPullingRefreshes() {
		// Driver 5 gets 25 copies, more than one page of 20.
		copies(5, 700, 25);
		DeliveryListActivity list = deliveryTab("13800000005");
		assertEquals(20, adapter(list).getCount());
		for (int i = 0; i < 2; i++) {
			((ListView) list.findViewById(R.id.content_view)).setSelection(adapter(list).getCount() - 1);
			// Idles the main looper for two seconds so the scroll's delayed load can run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			settle();
		}
		// After the extra pass the count stays at 25, so the last page is not added twice.
		assertEquals(25, adapter(list).getCount());
		record(700).put("status", "20");
		// A pull refresh re-reads all 25 rows and picks up 700's changed status without adding
		// rows.
		pull(list);
		assertEquals(25, adapter(list).getCount());
		assertEquals("待装货", text(row(list, 700, null), R.id.statusDis));
	}

	@Test
	public void aGrabReloadsTheListOnceEvenAfterTheTabWasShownAgain() {
		DeliveryListActivity list = deliveryTab("13800000006");
		// A second list activity is built and taken through stop, restart and resume.
		ActivityController<DeliveryListActivity> again = Robolectric.buildActivity(DeliveryListActivity.class).setup();
		again.pause().stop().restart().start().resume();
		// Exactly two receivers from the list's inner classes stay registered, one per live
		// instance, so the restart did not add another.
		assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(w -> w.broadcastReceiver.getClass().getEnclosingClass() == DeliveryListActivity.class).count());
		copies(6, 603, 1);
		((DriverApplication) list.getApplication()).modifyDelivery();
		// Driver 6 had two rows; the added copy makes three, reached by one reload of the first
		// list.
		waitFor(() -> adapter(list).getCount() == 3);
	}

	@Test
	public void lineButtonKeepsTheRouteAndOpensTheHomeTab() {
		DeliveryListActivity list = deliveryTab("13800000001");
		// The line button saves the route's two places in the "destDept" preferences and starts
		// another activity.
		row(list, 501, null).findViewById(R.id.res_list_backs).performClick();
		waitFor(() -> peek(list) != null);
		SharedPreferences sp = list.getSharedPreferences("destDept", 0);
		assertEquals("河北省唐山市丰南区 天津市滨海新区", sp.getString("dept", null) + " " + sp.getString("dest", null));
		// Starting MainActivity with that intent opens the home tab.
		assertEquals("home_tab", start(MainActivity.class, next(list)).getTabHost().getCurrentTabTag());
	}

	@Test
	public void evaluationWaitsForItsItemsAndRowsOfferOnlyTheirOwnChoices() {
		// Item 3 is given only two choices, so its third radio button must stay empty.
		SERVER.store().find("integralItems", "itemId", 3).put("integrals", Arrays.asList("相符", "不符"));
		login("13800000001");
		EvaluationActivity evaluation;
		synchronized (SERVER.store()) { // the server answers nothing yet: the items are still on their way
			evaluation = start(EvaluationActivity.class, null);
			click(evaluation, R.id.btn_commit);
		}
		ListView items = (ListView) evaluation.findViewById(R.id.listview);
		waitFor(() -> items.getAdapter() != null);
		// Row 0's view is passed as the recycled view for row 2, so a third choice left over from
		// row 0 would show here.
		View third = items.getAdapter().getView(2, items.getAdapter().getView(0, null, items), items);
		assertEquals("货物与描述相符|相符|不符||", texts(third, R.id.textview, R.id.radiobutton1, R.id.radiobutton2, R.id.radiobutton3));
	}

	@Test
	public void evaluationSavesEveryItemAndMarksTheRow() {
		DeliveryListActivity list = deliveryTab("13800000001");
		row(list, 501, null).findViewById(R.id.res_list_evaluation).performClick();
		EvaluationActivity evaluation = start(EvaluationActivity.class, next(list));
		ListView items = (ListView) evaluation.findViewById(R.id.listview);
		waitFor(() -> items.getAdapter() != null);
		// Three items are loaded; the first offers three choices.
		assertEquals(3, items.getAdapter().getCount());
		View first = items.getAdapter().getView(0, null, items);
		assertEquals("发货方服务态度|满意|一般|不满意|", texts(first, R.id.textview, R.id.radiobutton1, R.id.radiobutton2, R.id.radiobutton3));
		first.findViewById(R.id.radiobutton1).performClick();
		// Committing with only the first item answered is refused by a toast that names the next
		// unanswered item.
		assertEquals("请对装货效率做出评价!", toastAfter(() -> click(evaluation, R.id.btn_commit)));
		items.getAdapter().getView(1, null, items).findViewById(R.id.radiobutton3).performClick();
		items.getAdapter().getView(2, null, items).findViewById(R.id.radiobutton2).performClick();
		assertEquals("保存成功！", toastAfter(() -> click(evaluation, R.id.btn_commit)));
		// A full save finishes the evaluation screen.
		assertTrue(evaluation.isFinishing());
		assertEquals("Y", record(501).getString("ifCyJudge"));
		// One evaluation is stored per item, each tagged "CJ" and linked to transport 301.
		assertEquals(3, SERVER.store().filter("evaluations", e -> e.getIntValue("deliveryId") == 501
				&& "CJ".equals(e.getString("judgeFrom")) && e.getIntValue("transId") == 301).size());
		backTo(list, evaluation);
		assertEquals("已评价", text(row(list, 501, null), R.id.tv_evaluation));
		// A row already evaluated only shows a toast when clicked, and starts no activity.
		assertEquals("该调度单已被评价过了!", toastAfter(() -> row(list, 501, null).findViewById(R.id.res_list_evaluation).performClick()));
		assertNull(next(list));
	}
}
