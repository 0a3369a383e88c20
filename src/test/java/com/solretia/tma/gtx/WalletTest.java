/*
 * Drives the wallet screens against the shared SERVER store and checks what they show and what
 * they record. MyPueseActivity shows the balance and the oil card amount as a whole part and a
 * two-digit fraction. MyTopUpRecordActivity pages the trades store ten at a time, and PayActivity
 * records a top-up before handing off to WeChat or Alipay. Each screen is reached from the one
 * before it through open(), given a screen and a view id, so payScreen() always passes through the
 * wallet. assertTopUp() is the shared check that a top-up stays PENDING and moves no money.
 */
package com.solretia.tma.gtx;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.solretia.tma.autoload.PullToRefreshLayout;
import com.solretia.tma.autoload.PullableListView;
import com.solretia.tma.gtx.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WalletTest extends MoneyTest {

	@Test
	public void walletShowsBalanceAndTheOnlyOilCard() {
		// The balance 1280.50 shows as "￥1280" plus ".50", and with a single oil card its amount
		// 860 is split the same way.
		MyPueseActivity wallet = open(me(), R.id.myPayFundSum);
		waitFor(() -> text(wallet, R.id.cash_money1).equals("￥1280") && text(wallet, R.id.youka_money1).equals("￥860"));
		assertEquals(".50", text(wallet, R.id.cash_money2));
		assertEquals(".00", text(wallet, R.id.youka_money2));

		// a whole balance, and two oil cards: no single card amount
		driver().put("balance", 100);
		// A second card in the store, differing only in cardId, is what makes the screen drop the
		// single card amount.
		JSONObject card = new JSONObject(SERVER.store().list("oilCards").get(0));
		card.put("cardId", "9");
		SERVER.store().list("oilCards").add(card);
		// A fresh screen is started so that the changed store is read again.
		MyPueseActivity again = start(MyPueseActivity.class, null);
		// The test waits until the oil figure has left 860 as well as until the balance reads 100,
		// so both figures are in before the exact checks below.
		waitFor(() -> text(again, R.id.cash_money1).equals("￥100") && !text(again, R.id.youka_money1).equals("￥860"));
		assertEquals(".00", text(again, R.id.cash_money2));
		// With two cards the card amount falls back to zero, shown as "￥0" and ".00".
		assertEquals("￥0", text(again, R.id.youka_money1));
		assertEquals(".00", text(again, R.id.youka_money2));
	}

	/**
	 * Builds a trade for driver 1; operationName is "记录" plus the type, so a row's deal_type text
	 * shows which record it came from.
	 */
	static JSONObject trade(long time, String method, String amount, String type) {
		JSONObject t = new JSONObject();
		t.put("driverId", 1);
		t.put("createDate", time);
		t.put("method", method);
		t.put("amount", amount);
		t.put("operationType", type);
		t.put("operationName", "记录" + type);
		return t;
	}

	/**
	 * Builds the adapter view for position i with no view to reuse, so a row can be read without
	 * laying out the list.
	 */
	static View row(PullableListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	static String rowText(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void recordsShowDaysMonthsIconsAndPage() {
		// The trades are replaced by eleven recent ones one second apart and one from March 2020,
		// twelve in all.
		List<JSONObject> trades = SERVER.store().list("trades");
		trades.clear();
		long now = System.currentTimeMillis();
		String[] types = {"01", "02", "09", "10", "99"};
		for (int i = 0; i < 11; i++) {
			// Record i is i seconds old, IN on even i and OUT on odd i, with types cycling 01, 02,
			// 09, 10, 99, so rows 0 to 4 cover each type once.
			trades.add(trade(now - i * 1000L, i % 2 == 0 ? "IN" : "OUT", "5.00", types[i % 5]));
		}
		Calendar old = Calendar.getInstance();
		old.set(2020, Calendar.MARCH, 5, 8, 30); // a Thursday
		trades.add(trade(old.getTimeInMillis(), "OUT", "7.00", "01"));

		MyPueseActivity wallet = open(me(), R.id.myPayFundSum);
		MyTopUpRecordActivity records = open(wallet, R.id.detail_bill);
		PullableListView list = records.findViewById(R.id.content_view);
		// surplus shows the balance as a plain number, 1280.5; the adapter count is taken as one
		// more than the rows shown, hence the subtractions.
		waitFor(() -> list.getAdapter() != null && text(records, R.id.surplus).equals("1280.5"));
		assertEquals(10, list.getAdapter().getCount() - 1);
		View first = row(list, 0);
		assertEquals("今天", rowText(first, R.id.data));
		// The first row of a month carries the month header, 本月 for the current month, and its day
		// reads 今天 for today.
		assertEquals("本月", rowText(first, R.id.month));
		assertEquals(View.VISIBLE, first.findViewById(R.id.ll_month).getVisibility());
		assertEquals(new java.text.SimpleDateFormat("HH:mm").format(now), rowText(first, R.id.time));
		// An IN amount gets a plus sign; row 1, an OUT, shows the bare amount and, being in the
		// same month, hides the header.
		assertEquals("+5.00", rowText(first, R.id.money));
		assertEquals("记录01", rowText(first, R.id.deal_type));
		assertEquals("5.00", rowText(row(list, 1), R.id.money));
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.ll_month).getVisibility());
		// Icons by type: 01 wechat, 02 alipay, 09 offline_gathering, 10 icon_rob1, 99
		// offline_recharge.
		int[] icons = {R.drawable.wechat, R.drawable.alipay, R.drawable.offline_gathering, R.drawable.icon_rob1, R.drawable.offline_recharge};
		for (int i = 0; i < 5; i++) {
			assertEquals(icons[i], image((ImageView) row(list, i).findViewById(R.id.image_type)));
		}

		// pull up: the next page, then nothing more
		records.onLoad(list);
		// Advances the main looper clock by one second so that work the load posted with a delay
		// gets to run.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> list.getAdapter().getCount() - 1 == 12);
		View last = row(list, 11);
		// The second page adds records 10 and 11; a record from an earlier year heads its group
		// with the year and names its day by weekday, 星期四 for this Thursday.
		assertEquals("2020年", rowText(last, R.id.month));
		assertEquals(View.VISIBLE, last.findViewById(R.id.ll_month).getVisibility());
		assertEquals("星期四", rowText(last, R.id.data));
		// A further load finds nothing beyond twelve, so the count stays put.
		records.onLoad(list);
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		settle();
		assertEquals(12, list.getAdapter().getCount() - 1);

		// pull down: the first page again, with the newest record
		trades.add(trade(now + 5000, "IN", "9.00", "02"));
		records.onRefresh((PullToRefreshLayout) records.findViewById(R.id.refresh_view));
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> list.getAdapter().getCount() - 1 == 10);
		assertEquals("+9.00", rowText(row(list, 0), R.id.money));

		click(records, R.id.back);
		// Back leaves for MainActivity and asks it, through JUMP_TO_PAGE, to show person_tab.
		Intent back = next(records);
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("person_tab", back.getStringExtra("JUMP_TO_PAGE"));
	}

	static PayActivity payScreen() {
		return open(open(me(), R.id.myPayFundSum), R.id.recharge);
	}

	@Test
	public void weChatTopUpIsAnsweredUnpaid() {
		PayActivity pay = payScreen();
		type(pay, R.id.upPaysum, "50");
		click(pay, R.id.ll_wechat_pay);
		click(pay, R.id.btn_diaoyong);
		// The next activity is started asynchronously, so the test waits until one is pending
		// before taking it.
		waitFor(() -> peek(pay) != null);
		Intent answer = next(pay);
		assertEquals(new ComponentName(pay, WXPayEntryActivity.class), answer.getComponent());
		WXPayEntryActivity result = start(WXPayEntryActivity.class, answer);
		assertEquals("支付结果：支付失败!", text(result, R.id.pay_result));
		click(result, R.id.ok);
		assertTrue(result.isFinishing());
		// Way "2" marks WeChat, and way "1" marks Alipay in the tests below.
		assertTopUp(50, "2");
	}

	/** One pending top-up recorded; balance and records unchanged. */
	static void assertTopUp(double money, String way) {
		List<JSONObject> topUps = SERVER.store().list("topUps");
		// Exactly one top-up may exist, so a test can call this only after a single request.
		assertEquals(1, topUps.size());
		assertEquals(money, topUps.get(0).getDoubleValue("money"), 0.001);
		assertEquals(way, topUps.get(0).getString("way"));
		assertEquals("PENDING", topUps.get(0).getString("state"));
		// The balance stays 1280.5 and trades stay at 13, so a pending top-up moves no money and
		// writes no trade.
		assertEquals(1280.5, driver().getDoubleValue("balance"), 0.001);
		assertEquals(13, SERVER.store().list("trades").size());
	}

	@Test
	public void alipayTopUpIsToldItFailed() {
		PayActivity pay = payScreen();
		type(pay, R.id.upPaysum, "20");
		click(pay, R.id.ll_alipay_pay);
		click(pay, R.id.btn_diaoyong);
		// PayTask.payV2 answers every order with resultStatus 4000, which the screen turns into
		// this toast without opening another screen.
		assertEquals("支付结果：支付失败!", toast());
		assertNull(next(pay));
		assertTopUp(20, "1");
	}

	static PopupWindow popup() {
		// The popup most recently shown in the application, here the chooser that a grid tap
		// opens.
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void gridAmountPaysThroughTheChosenWay() {
		PayActivity pay = payScreen();
		GridView grid = pay.findViewById(R.id.record_context_grid);
		// Cell 1 is the 10 yuan amount; tapping it opens the chooser, and zfb picks Alipay.
		assertEquals("10元", rowText(grid.getAdapter().getView(1, null, grid), R.id.goods_name));
		grid.performItemClick(null, 1, 1);
		popup().getContentView().findViewById(R.id.zfb).performClick();
		assertEquals("支付结果：支付失败!", toast());
		assertTopUp(10, "1");

		// Cell 0 with wx records the second top-up, at index 1, as 5 with way "2", and hands off
		// to WXPayEntryActivity.
		grid.performItemClick(null, 0, 0);
		popup().getContentView().findViewById(R.id.wx).performClick();
		waitFor(() -> peek(pay) != null);
		assertEquals(WXPayEntryActivity.class.getName(), next(pay).getComponent().getClassName());
		assertEquals("2", SERVER.store().list("topUps").get(1).getString("way"));
		assertEquals(5, SERVER.store().list("topUps").get(1).getDoubleValue("money"), 0.001);
	}

	@Test
	public void topUpChecksAmountAndWay() {
		PayActivity pay = payScreen();
		click(pay, R.id.ll_wechat_pay);
		click(pay, R.id.btn_diaoyong);
		assertEquals("请输入要充值的金额数值!", toast());
		type(pay, R.id.upPaysum, "0");
		click(pay, R.id.btn_diaoyong);
		assertEquals("请输入有效金额!", toast());
		// A fresh screen has no way chosen, so a valid 30 is refused for lacking a payment way.
		PayActivity fresh = start(PayActivity.class, null);
		type(fresh, R.id.upPaysum, "30");
		click(fresh, R.id.btn_diaoyong);
		assertEquals("请选择支付方式", toast());
		settle();
		assertEquals(0, SERVER.store().list("topUps").size());
	}

	@Test
	public void weChatResultScreenTellsCancelAndSuccess() {
		// Codes and texts are paired by index: -2 is the SDK's cancel code and 0 its success code.
		int[] codes = {-2, 0};
		String[] words = {"支付结果：取消支付!", "支付结果：支付成功!"};
		for (int i = 0; i < 2; i++) {
			// the answer WeChat would give; only this test says paid
			Intent answer = new Intent().putExtra("_wxapi_command_type", 5).putExtra("_wxapi_baseresp_errcode", codes[i]);
			Activity result = start(WXPayEntryActivity.class, answer);
			assertEquals(words[i], text(result, R.id.pay_result));
		}
	}
}
