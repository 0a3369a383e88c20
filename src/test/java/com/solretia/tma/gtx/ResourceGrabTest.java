/*
 * Drives grabbing and quoting from the offer list into the detail screen and checks what reaches
 * the test server. tap opens a detail screen and keeps its start intent in opened. After a detail
 * screen finishes, a test hands that intent and the detail's result to the list through
 * receiveResult, which makes the list drop the row. offer returns the server's live record for an
 * offer. Changing that record between steps stands in for changes made elsewhere, such as a closed
 * offer, a lowered weight or a quote already made.
 */
package com.solretia.tma.gtx;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Grabbing and quoting from the first tab through the offer's detail screen. */
@RunWith(RobolectricTestRunner.class)
public class ResourceGrabTest extends ResourceTestBase {

	/**
	 * Holds the intent of the detail screen opened most recently; each tap overwrites it, and it
	 * is needed later to deliver that screen's result back to the list.
	 */
	static Intent opened;

	/** Taps an offer's button in the list and opens the detail screen it asks for. */
	static ResourceDetailActivity tap(ResourceListActivity list, int publishId) {
		// The row is found and scrolled into view first, so performClick reaches a real child
		// view.
		row(list, publishId).findViewById(R.id.res_list_qd_button).performClick();
		// The list may start other screens first; started skips those until the detail screen's
		// intent arrives.
		opened = started(list, ResourceDetailActivity.class);
		ResourceDetailActivity d = start(ResourceDetailActivity.class, opened);
		// The detail loads asynchronously; a non-empty sender field marks the end of that load.
		waitFor(() -> ((TextView) d.findViewById(R.id.rd_bill_sender)).length() > 0);
		settle();
		return d;
	}

	/**
	 * Returns the record the server answers from, so a put on it changes later responses.
	 */
	static JSONObject offer(int publishId) {
		return SERVER.store().find("offers", "publishId", publishId);
	}

	/** Presses a detail button and confirms "确定提交？". */
	static void submit(ResourceDetailActivity d, int button) {
		click(d, button);
		has(dialogText(), "确定提交？");
		press(R.id.confirm_button);
	}

	static String field(ResourceDetailActivity d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void grabConfirmsShowsTheBankCardAndRemovesTheRow() {
		// Set before the detail opens so the detail's load already returns the remark.
		offer(1002).put("remark", "需苫布");
		ResourceListActivity list = openList("13800000001");
		ResourceDetailActivity d = tap(list, 1002);
		has(describe(d), "唐山钢铁集团物流部", "线材(HRB400 8mm)(不可拆分)", "30.0", "120.0", "20.0", "河北省唐山市丰南区",
				"山东省济南市历城区", "需苫布", "430.0", "50.0", ":00");
		assertEquals("30.0", field(d, R.id.rd_input_weight));
		assertEquals("20.0", field(d, R.id.rd_input_qty));
		// 3600.0 is the weight 30 times the unit price 120.0 shown for this offer.
		assertEquals("3600.0", field(d, R.id.rd_input_amount));

		submit(d, R.id.rd_submit_button);
		waitFor(() -> "抢单成功!".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> dialogText().contains("持卡人姓名：张三"));
		press(R.id.result_button);
		assertTrue(d.isFinishing());
		// Robolectric does not route results between activities itself, so the detail's result is
		// handed to the list by hand, using the intent kept by tap.
		shadowOf(list).receiveResult(opened, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		assertNull(row(list, 1002));

		// The grabbed offer now appears on the delivery screen as waiting for pickup.
		DeliveryListActivity deliveries = start(DeliveryListActivity.class, null);
		waitFor(() -> describe(deliveries).contains("待取单"));
	}

	@Test
	public void detachableWeightIsLockedAndTooMuchWeightIsNotSent() {
		ResourceListActivity list = openList("13800000005");
		ResourceDetailActivity d = tap(list, 1003);
		assertEquals("30.0", field(d, R.id.rd_input_weight));
		// For this offer the weight field is filled in and disabled, so the driver cannot change
		// the amount.
		assertFalse(d.findViewById(R.id.rd_input_weight).isEnabled());
		assertEquals("1800.0", field(d, R.id.rd_input_amount));

		d = tap(list, 1001);
		View grab = d.findViewById(R.id.rd_submit_button);
		// A weight above the offer's 32 tons gets a toast as soon as it is typed.
		type(d, R.id.rd_input_weight, "40");
		assertEquals("不能超过总重量", lastToast());
		// Clears the earlier toast so the next check proves the submit raised its own.
		ShadowToast.reset();
		submit(d, R.id.rd_submit_button);
		assertEquals("不能超过总重量", lastToast());
		assertTrue(grab.isEnabled());
		click(d, R.id.rd_submit_button);
		press(R.id.cancel_button);
		assertTrue(grab.isEnabled());
		settle();
		// The server still holds 32 tons, which shows that neither the refused submit nor the
		// cancelled one reached it.
		assertEquals(32, offer(1001).getIntValue("weight"));

		// 32 equals the total weight, so the request is sent; the server closes the offer while
		// the dialog reports that no bank card is bound.
		type(d, R.id.rd_input_weight, "32");
		submit(d, R.id.rd_submit_button);
		waitFor(() -> dialogText().contains("银行卡信息不存在，请绑定银行卡！"));
		assertEquals("closed", offer(1001).getString("state"));
	}

	@Test
	public void aDeliveryNotYetLoadedBlocksGrabAndQuote() {
		// This driver has one dispatch order not yet finished, which blocks both the grab and the
		// quote below.
		ResourceListActivity list = openList("13800000006");
		ResourceDetailActivity d = tap(list, 1001);
		click(d, R.id.rd_submit_button);
		has(dialogText(), "你现在还有1张调度单未完成，不能再抢单。");
		press(R.id.result_button);
		// After a refusal the grab button stays enabled, so the driver can try again.
		assertTrue(d.findViewById(R.id.rd_submit_button).isEnabled());

		// Switches to the quote offers, of which this driver sees three.
		click(list, R.id.bj_button);
		waitFor(() -> rows(list) == 3);
		d = tap(list, 1008);
		click(d, R.id.bj_submit_button);
		has(dialogText(), "你现在还有1张调度单未完成，不能再报价。");
	}

	@Test
	public void quoteOnceThenTheOfferShowsAlreadyQuoted() {
		ResourceListActivity list = openList("13800000001");
		click(list, R.id.bj_button);
		waitFor(() -> rows(list) == 3);
		ResourceDetailActivity d = tap(list, 1008);
		// Quote offers hide the fixed-price row and show the price-entry section instead.
		assertEquals(View.GONE, d.findViewById(R.id.rd_price_ll).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.bj_submit_ll).getVisibility());
		// A non-numeric price is refused with a toast before anything is sent.
		type(d, R.id.bj_input_price, "八十");
		submit(d, R.id.bj_submit_button);
		assertEquals("上报单价，请输入数字", lastToast());
		type(d, R.id.bj_input_price, "80");
		// The amount is recomputed from the typed price.
		assertEquals("2240.0", field(d, R.id.bj_input_amount));
		submit(d, R.id.bj_submit_button);
		waitFor(() -> "您的报价已成功生成物流订单!".equals(ShadowToast.getTextOfLatestToast()));
		// Exactly one quote is stored for the offer.
		assertEquals(1, offer(1008).getJSONArray("quotes").size());
		waitFor(() -> dialogText().contains("张三"));
		press(R.id.result_button);
		shadowOf(list).receiveResult(opened, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		assertNull(row(list, 1008));

		// After a pull the offer comes back marked as already quoted, while the other quote offer
		// stays unmarked.
		pull(list);
		waitFor(() -> row(list, 1008) != null);
		assertEquals(View.VISIBLE, row(list, 1008).findViewById(R.id.alreadyOffer).getVisibility());
		assertEquals(View.GONE, row(list, 1007).findViewById(R.id.alreadyOffer).getVisibility());
		row(list, 1008).findViewById(R.id.res_list_qd_button).performClick();
		// Tapping the marked offer again only raises a toast, and no detail screen is started.
		waitFor(() -> "你现在要操作货源已报过价，不能再次报价！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(next(list));
	}

	@Test
	public void anOfferTakenMeanwhileIsNotOpened() {
		ResourceListActivity list = openList("13800000001");
		// The offer is closed on the server after the list loaded, so the row still shows; the tap
		// checks with the server and refuses.
		offer(1002).put("state", "closed");
		row(list, 1002).findViewById(R.id.Order_list).performClick();
		waitFor(() -> "你现在操作的货源已经被其他人成交，下次再接再厉！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(next(list));
	}

	@Test
	public void refusalsGoToProfileCloseTheDetailOrLeaveTheButtonsUsable() {
		// This driver is not yet approved, so the refusal closes the detail and opens the main
		// screen on its profile tab.
		ResourceListActivity list = openList("13800000003");
		ResourceDetailActivity d = tap(list, 1001);
		submit(d, R.id.rd_submit_button);
		waitFor(() -> dialogText().contains("尚未审核通过"));
		press(R.id.result_button);
		assertTrue(d.isFinishing());
		Intent main = next(d);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("person_tab", main.getStringExtra("JUMP_TO_PAGE"));

		ResourceListActivity quotes = openList("13800000001");
		click(quotes, R.id.bj_button);
		waitFor(() -> rows(quotes) == 3);
		d = tap(quotes, 1008);
		// A quote by driver 1 is added after the detail opened; that is the id the server gives
		// the driver who logs in with this number.
		offer(1008).put("quotes", JSON.parseArray("[{driverId:1}]"));
		type(d, R.id.bj_input_price, "80");
		submit(d, R.id.bj_submit_button);
		waitFor(() -> dialogText().contains("已报过价"));
		press(R.id.result_button);
		assertTrue(d.isFinishing());

		click(quotes, R.id.qd_button);
		waitFor(() -> rows(quotes) == 8);
		d = tap(quotes, 1001);
		// The remaining weight drops to 10 tons after the detail showed 32; the server refuses
		// with the remaining figure, and the detail stays open with its button usable.
		offer(1001).put("weight", 10);
		submit(d, R.id.rd_submit_button);
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("剩余10吨"));
		assertTrue(d.findViewById(R.id.rd_submit_button).isEnabled());
		assertFalse(d.isFinishing());
	}
}
