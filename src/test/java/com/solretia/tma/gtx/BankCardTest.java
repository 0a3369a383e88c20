/*
 * Tests the bank card screen opened from the 我的 tab. It covers showing the seeded card, choosing
 * province, city and bank, the verification-code step that stores a new card, the field checks on
 * save, and refusal of a missing or wrong code. What the server stored is read back through the
 * "bank" object of driver().
 */
package com.solretia.tma.gtx;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.solretia.tma.gtx.ui.DbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class BankCardTest extends MoneyTest {

	/** The bank card screen opened from the 我的 tab, kept with its controller to come back to it. */
	static ActivityController<MyBankActivity> bankScreen() {
		// Waits until the bank name field is filled, meaning the card has loaded. The controller
		// is returned so that a test can drive the screen's lifecycle.
		MyInfoNewActivity me = me();
		click(me, R.id.my_bank);
		ActivityController<MyBankActivity> c = Robolectric.buildActivity(MyBankActivity.class, next(me)).setup();
		waitFor(() -> text(c.get(), R.id.et_bankname).length() > 0);
		return c;
	}

	@Test
	public void newCardIsChosenVerifiedAndStored() {
		ActivityController<MyBankActivity> c = bankScreen();
		MyBankActivity bank = c.get();
		// The seeded card as the screen shows it.
		assertEquals("中国工商银行", text(bank, R.id.et_bankname));
		assertEquals("河北省唐山市", text(bank, R.id.et_provinceMarket));
		assertEquals("张三", text(bank, R.id.et_peoplename));
		assertEquals("6222020402001234567", text(bank, R.id.et_bankardnumber));

		// province and city; the place list is on the device from an earlier run (its first run belongs to ProvincesActivity)
		DbManager.init_db(RuntimeEnvironment.getApplication(), true);
		ProvincesActivity provinces = open(bank, R.id.et_provinceMarket);
		// The provinces screen is started with name "getBankProCity".
		assertEquals("getBankProCity", provinces.getIntent().getStringExtra("name"));
		clickRow(provinces.findViewById(R.id.list_page), 2); // 河北省
		CityActivity city = follow(provinces);
		clickRow(city.findViewById(R.id.list_page), 2); // 秦皇岛市
		// Cycles the lifecycle as when the bank screen comes back to the front after the city
		// screen. The chosen place, 河北省秦皇岛市, is then expected in the field.
		c.pause().stop().restart().start().resume();
		assertEquals("河北省秦皇岛市", text(bank, R.id.et_provinceMarket));

		// the bank, chosen from the server's list
		click(bank, R.id.proMark_bank);
		// The bank list is started for a result, so its intent is taken from the
		// started-for-result record.
		Intent banksIntent = Shadows.shadowOf(bank).getNextStartedActivityForResult().intent;
		BanksActivity banks = start(BanksActivity.class, banksIntent);
		ListView list = banks.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null);
		// Item 1 of the list loaded from the server is 中国农业银行.
		assertEquals("中国农业银行", list.getAdapter().getItem(1));
		clickRow(list, 1);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(banks).getResultCode());
		// Hands the list's result back to the bank screen, as Android would.
		Shadows.shadowOf(bank).receiveResult(banksIntent, Activity.RESULT_OK, Shadows.shadowOf(banks).getResultIntent());
		assertEquals("中国农业银行", text(bank, R.id.et_bankname));

		type(bank, R.id.et_peoplename, "张小三");
		type(bank, R.id.et_bankardnumber, "6228480000000000018");
		BankSafetyVerifyActivity verify = open(bank, R.id.btn_save);
		click(verify, R.id.btn_gain_code);
		// Waits for the server to record a code for the driver's phone and then types that code.
		waitFor(() -> SERVER.lastCode(PHONE) != null);
		type(verify, R.id.ed_security_code, SERVER.lastCode(PHONE));
		click(verify, R.id.btn_affirm);
		// The verify screen finishing marks success. The stored card must then hold all four new
		// values.
		waitFor(verify::isFinishing);
		JSONObject card = driver().getJSONObject("bank");
		assertEquals("中国农业银行", card.getString("bank_name"));
		assertEquals("河北省秦皇岛市", card.getString("bank_province_city"));
		assertEquals("张小三", card.getString("bank_owner"));
		assertEquals("6228480000000000018", card.getString("bank_num"));

		// A new screen with no intent loads the card from the server again.
		MyBankActivity reopened = start(MyBankActivity.class, null);
		waitFor(() -> text(reopened, R.id.et_bankname).equals("中国农业银行"));
		assertEquals("6228480000000000018", text(reopened, R.id.et_bankardnumber));
	}

	@Test
	public void saveChecksEachFieldInTurn() {
		MyBankActivity bank = bankScreen().get();
		// The fields in the order save checks them, each paired with the toast it gives.
		int[] fields = {R.id.et_provinceMarket, R.id.et_peoplename, R.id.et_bankname, R.id.et_bankardnumber};
		String[] words = {"开户省市不能为空", "开户人姓名不能为空", "开户银行不能为空", "银行卡号不正确"};
		for (int id : fields) {
			type(bank, id, "");
		}
		// With all fields empty, each save is expected to toast the message of the first empty
		// field and start nothing. Filling that field with "x" moves to the next one. Last, "x" as
		// a card number gives 银行卡号不正确.
		for (int i = 0; i < fields.length; i++) {
			click(bank, R.id.btn_save);
			assertEquals(words[i], toast());
			assertNull(next(bank));
			type(bank, fields[i], "x");
		}
	}

	@Test
	public void verifyRefusesNoCodeAndAWrongOne() {
		MyBankActivity bank = bankScreen().get();
		BankSafetyVerifyActivity verify = open(bank, R.id.btn_save);
		// The verify screen gets the driver's phone in its contactMobile extra.
		assertEquals(PHONE, verify.getIntent().getStringExtra("contactMobile"));
		click(verify, R.id.btn_affirm);
		assertEquals("请输入动态验证码!", toast());
		click(verify, R.id.btn_gain_code);
		waitFor(() -> SERVER.lastCode(PHONE) != null);
		toast();
		// Types a code that differs from the one sent: 111111 if the sent code is 000000,
		// otherwise 000000.
		type(verify, R.id.ed_security_code, SERVER.lastCode(PHONE).equals("000000") ? "111111" : "000000");
		click(verify, R.id.btn_affirm);
		assertEquals("验证码错误或已失效，请重新获取", toast());
		assertFalse(verify.isFinishing());
		// The stored card owner is still 张三, so nothing was saved.
		assertEquals("张三", driver().getJSONObject("bank").getString("bank_owner"));
	}
}
