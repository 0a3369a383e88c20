/*
 * Tests the pay password screens reached from the 我的 screen: setting the password by typing it
 * twice, resetting it with an SMS code, and turning the password switch on and off.
 * payPasswordScreen and setScreen open the screens in order and check the extras each passes on.
 * Each test then types, clicks and reads toasts, and compares driver()'s payPassword or ifPassword
 * with what the screen reported.
 */
package com.solretia.tma.gtx;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.solretia.tma.dialog.SecurityCodeDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PayPasswordTest extends MoneyTest {

	static SetPayPasswordActivity payPasswordScreen() {
		SetPayPasswordActivity screen = open(me(), R.id.set_pay_password);
		// The screen is opened with the logged-in phone as its phone extra.
		assertEquals(PHONE, screen.getIntent().getStringExtra("phone"));
		return screen;
	}

	/**
	 * Both the set_pay_password row and the img_set_pay icon lead here with flag setPay and the
	 * set layout visible, and the tests use one each.
	 */
	static AlterPayPasswordActivity setScreen(SetPayPasswordActivity screen, int id) {
		AlterPayPasswordActivity set = open(screen, id);
		assertEquals("setPay", set.getIntent().getStringExtra("flag"));
		assertEquals(View.VISIBLE, set.findViewById(R.id.linear_layout_set).getVisibility());
		return set;
	}

	@Test
	public void firstTapSetsThePassword() {
		AlterPayPasswordActivity set = setScreen(payPasswordScreen(), R.id.set_pay_password);
		// Six digits are taken without any button press. The first entry clears the field and asks
		// for the same password again.
		type(set, R.id.edtTxtVerify, "123456");
		assertEquals("请输入确认密码", text(set, R.id.text_hint));
		assertEquals("", text(set, R.id.edtTxtVerify));
		type(set, R.id.edtTxtVerify, "123456");
		assertEquals("设置成功!", toast());
		assertTrue(set.isFinishing());
		assertEquals("123456", driver().getString("payPassword"));
	}

	@Test
	public void mismatchStartsOverAndASetPasswordIsRefused() {
		SetPayPasswordActivity screen = payPasswordScreen();
		AlterPayPasswordActivity set = setScreen(screen, R.id.img_set_pay);
		type(set, R.id.edtTxtVerify, "123456");
		// A different second entry shows a toast and puts the hint back to its first prompt, so
		// entry starts over.
		type(set, R.id.edtTxtVerify, "654321");
		assertEquals("两次密码不一致", toast());
		assertEquals("请输入密码", text(set, R.id.text_hint));
		type(set, R.id.edtTxtVerify, "111111");
		type(set, R.id.edtTxtVerify, "111111");
		assertEquals("设置成功!", toast());
		assertEquals("111111", driver().getString("payPassword"));

		// Once a password is set, the same row only shows a toast and starts no screen.
		click(screen, R.id.set_pay_password);
		assertTrue(toast().startsWith("您已设置过支付密码"));
		assertNull(next(screen));
	}

	@Test
	public void resetWithTheSmsCode() {
		AlterPayPasswordActivity reset = open(payPasswordScreen(), R.id.reset_pay_password);
		assertEquals("resetPay", reset.getIntent().getStringExtra("flag"));
		assertEquals(PHONE, text(reset, R.id.tv_phone));
		// The verify layout stays hidden until a code is asked for, and then the button counts
		// down in seconds.
		assertEquals(View.GONE, reset.findViewById(R.id.ll_verify_success).getVisibility());
		click(reset, R.id.button_code);
		waitFor(() -> reset.findViewById(R.id.ll_verify_success).getVisibility() == View.VISIBLE);
		assertTrue(text(reset, R.id.button_code).matches("重发验证码\\d+秒"));
		// SERVER.lastCode(PHONE) reads the code the server last sent to this phone.
		type(reset, R.id.verify_code, SERVER.lastCode(PHONE));
		type(reset, R.id.resetTxtVerify, "654321");
		click(reset, R.id.btn);
		assertEquals("设置成功!", toast());
		assertTrue(reset.isFinishing());
		assertEquals("654321", driver().getString("payPassword"));
	}

	@Test
	public void resetRefusesNoCodeAndAWrongOne() {
		AlterPayPasswordActivity reset = open(payPasswordScreen(), R.id.img_reset_pay);
		type(reset, R.id.resetTxtVerify, "654321");
		click(reset, R.id.btn);
		// Missing and wrong codes are each refused with a toast, and the stored payPassword stays
		// empty.
		assertEquals("请输入验证码!", toast());
		type(reset, R.id.verify_code, "000000");
		click(reset, R.id.btn);
		assertEquals("验证码错误或已失效，请重新获取", toast());
		assertFalse(reset.isFinishing());
		assertEquals("", driver().getString("payPassword"));
	}

	static int switchIcon(MyInfoNewActivity me) {
		return image((ImageView) me.findViewById(R.id.my_info4_img));
	}

	@Test
	public void switchTurnsOnAndOffWithTheSmsCode() {
		MyInfoNewActivity me = me();
		// ui_m13 marks the switch off and ui_m12 marks it on.
		assertEquals(R.drawable.ui_m13, switchIcon(me));
		click(me, R.id.my_info4_img);
		// Turning the switch on needs no code: the server record and the hidden if_password text
		// both become "1".
		waitFor(() -> "1".equals(driver().getString("ifPassword")));
		waitFor(() -> text(me, R.id.if_password).equals("1"));
		assertEquals(R.drawable.ui_m12, switchIcon(me));
		assertEquals(R.drawable.ui_m12, switchIcon(me()));  // the same icon after loading

		// Turning it off starts SecurityCodeDialogActivity for result with request code 101 and
		// the phone. The change is made only once RESULT_OK is handed back.
		click(me, R.id.my_info4_img);
		ShadowActivity.IntentForResult asked = Shadows.shadowOf(me).getNextStartedActivityForResult();
		assertEquals(101, asked.requestCode);
		assertEquals(PHONE, asked.intent.getStringExtra("phone"));
		SecurityCodeDialogActivity dialog = start(SecurityCodeDialogActivity.class, asked.intent);
		click(dialog, R.id.btn_gain_code);
		assertEquals("验证码已发送,请注意查收.", toast());
		type(dialog, R.id.ed_security_code, SERVER.lastCode(PHONE));
		click(dialog, R.id.btn_affirm);
		waitFor(dialog::isFinishing);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(dialog).getResultCode());
		Shadows.shadowOf(me).receiveResult(asked.intent, Activity.RESULT_OK, Shadows.shadowOf(dialog).getResultIntent());
		assertEquals("支付密码关闭!", toast());
		assertEquals("0", driver().getString("ifPassword"));
		assertEquals(R.drawable.ui_m13, switchIcon(me));
	}

	@Test
	public void switchOffRefusesNoCodeAWrongOneAndCancel() {
		// ifPassword is set to "1" before the screen opens, so it starts with the switch on.
		driver().put("ifPassword", "1");
		MyInfoNewActivity me = me();
		click(me, R.id.my_info4_img);
		SecurityCodeDialogActivity dialog = start(SecurityCodeDialogActivity.class,
				Shadows.shadowOf(me).getNextStartedActivityForResult().intent);
		click(dialog, R.id.btn_affirm);
		assertEquals("请输入动态验证码!", toast());
		type(dialog, R.id.ed_security_code, "000000");
		click(dialog, R.id.btn_affirm);
		assertEquals("验证码错误或已失效，请重新获取", toast());
		assertFalse(dialog.isFinishing());
		// Cancel finishes the dialog with RESULT_CANCELED and leaves ifPassword at "1".
		click(dialog, R.id.btn_cancel);
		assertTrue(dialog.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(dialog).getResultCode());
		assertEquals("1", driver().getString("ifPassword"));
	}
}
