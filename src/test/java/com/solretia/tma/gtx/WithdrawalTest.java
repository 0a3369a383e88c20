/*
 * Tests two screens that show a WebView page and answer it through a Java object:
 * WithdrawalActivity, which sends money to an account, and BalanceDetailActivity, which lists
 * balance movements. assertBridge checks that the named methods carry @JavascriptInterface, so the
 * page can call them. The tests then call those methods directly, as the page would, and check the
 * toast, the store and the balance.
 */
package com.solretia.tma.gtx;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WithdrawalTest extends MoneyTest {

	/** The page reaches only the methods that say it may. */
	static void assertBridge(Class<?> cls, String... names) {
		List<String> wanted = Arrays.asList(names);
		int found = 0;
		for (Method m : cls.getMethods()) {
			if (wanted.contains(m.getName())) {
				assertTrue(m.getName(), m.isAnnotationPresent(JavascriptInterface.class));
				found++;
			}
		}
		assertEquals(names.length, found);
	}

	/** The withdrawal screen, as the page sees it once the account data has arrived. */
	static WithdrawalActivity withdrawalPage() {
		login();
		WithdrawalActivity screen = start(WithdrawalActivity.class, null);
		WebView web = screen.findViewById(R.id.withdrawal_web);
		assertEquals("file:///android_asset/withdrawal.html", Shadows.shadowOf(web).getLastLoadedUrl());
		// The page's bridge object is the activity itself, registered as withdrawalActivity.
		WithdrawalActivity page = (WithdrawalActivity) Shadows.shadowOf(web).getJavascriptInterface("withdrawalActivity");
		// The balance reads 余额未知 until the account data arrives.
		waitFor(() -> !page.getViewDriverBalance().equals("余额未知"));
		settle();
		return page;
	}

	@Test
	public void withdrawalShowsTheAccountAndAsksForTheAmount() {
		assertBridge(WithdrawalActivity.class, "getWithdrawalAccountName", "getWithdrawalDepositBank",
				"getWithdrawalAccountNum", "getWithdrawalPayType", "getViewDriverBalance", "setWithdrawalAmount");
		WithdrawalActivity page = withdrawalPage();
		assertEquals("张三", page.getWithdrawalAccountName());
		assertEquals("1280.5", page.getViewDriverBalance());
		assertEquals("中国工商银行", page.getWithdrawalDepositBank());
		assertEquals("6222020402001234567", page.getWithdrawalAccountNum());
		// The account details come from the store's earlier withdrawal, which is why the new
		// request lands at index 1.
		assertEquals(0, page.getWithdrawalPayType());

		// Type 1 keeps the given account number but stores an empty depositBank, and withdrawing
		// 100 leaves the balance at 1180.5.
		page.setWithdrawalAmount("1", "100", "中国工商银行", "zhangsan@example.com");
		assertEquals("提现申请已提交，金额100.00元，请等待审核", toast());
		assertTrue(page.isFinishing());
		JSONObject w = SERVER.store().list("withdrawals").get(1);
		assertEquals(0, w.getIntValue("status"));
		JSONObject payInfo = JSON.parseObject(w.getString("payInfo"));
		assertEquals(1, payInfo.getIntValue("type"));
		assertEquals("", payInfo.getString("depositBank"));
		assertEquals("zhangsan@example.com", payInfo.getString("accountNum"));
		assertEquals(1180.5, driver().getDoubleValue("balance"), 0.001);
	}

	@Test
	public void withdrawalRefusesBadAmountsAndShowsBlanksWithoutAnEarlierOne() {
		// With no earlier withdrawal, the account fields are blank and the pay type is 0.
		SERVER.store().list("withdrawals").clear();
		WithdrawalActivity page = withdrawalPage();
		assertEquals("", page.getWithdrawalDepositBank());
		assertEquals("", page.getWithdrawalAccountNum());
		assertEquals(0, page.getWithdrawalPayType());
		// Zero, empty, non-numeric and negative amounts are refused as invalid, and 5000 is
		// refused because it exceeds the 1280.5 balance. Each amount is used as the assert
		// message, so a failure names its input.
		String[] amounts = {"0", "", "abc", "-5", "5000"};
		String[] words = {"请输入有效的金额", "请输入有效的金额", "请输入有效的金额", "请输入有效的金额", "余额不足"};
		for (int i = 0; i < amounts.length; i++) {
			page.setWithdrawalAmount("0", amounts[i], "中国工商银行", "6222020402001234567");
			assertEquals(amounts[i], words[i], toast());
		}
		assertFalse(page.isFinishing());
		assertTrue(SERVER.store().list("withdrawals").isEmpty());
	}

	@Test
	public void balanceDetailGivesTheRowsAndDates() {
		assertBridge(BalanceDetailActivity.class, "getDataDetailForHtml", "formatDate");
		login();
		BalanceDetailActivity screen = start(BalanceDetailActivity.class, null);
		WebView web = screen.findViewById(R.id.balance_detail_webView);
		// Once the data is ready, the screen calls the page's getDataDetail() function.
		waitFor(() -> "javascript:getDataDetail()".equals(Shadows.shadowOf(web).getLastLoadedUrl()));
		BalanceDetailActivity page = (BalanceDetailActivity) Shadows.shadowOf(web).getJavascriptInterface("android");
		JSONArray rows = JSON.parseArray(page.getDataDetailForHtml());
		JSONObject withdrawal = null;
		// The loop keeps the last withdrawal row in the array.
		for (int i = 0; i < rows.size(); i++) {
			if ("withdrawal".equals(rows.getJSONObject(i).getString("type"))) {
				withdrawal = rows.getJSONObject(i);
			}
		}
		assertEquals("500.00", withdrawal.getString("amount"));
		assertEquals("income", rows.getJSONObject(0).getString("type"));
		long time = withdrawal.getLongValue("time");
		// formatDate must agree with yyyy-MM-dd HH:mm:ss in the default time zone for the same
		// millis.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time), page.formatDate(time));
	}
}
