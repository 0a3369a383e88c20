/*
 * Checks the password-reset screen from both sides. A full reset goes from the login screen's
 * forgot-password link to the reset screen, requests a code and submits the code the test server
 * issued. After that the old password is refused and the new one reaches the main screen. Invalid
 * input is refused in order, for empty fields, then unequal passwords, then a wrong code, and the
 * stored password stays unchanged.
 */
package com.solretia.tma.gtx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest extends AccountTest {

	/**
	 * Types the code, the new password and its confirmation; callers type the phone number
	 * themselves.
	 */
	private static void fill(ResetPasswordActivity reset, String code, String password, String again) {
		type(reset, R.id.preregister_verify_code_r, code);
		type(reset, R.id.password_r, password);
		type(reset, R.id.password_con, again);
	}

	@Test
	public void resetSetsTheNewPasswordAndTheOldOneFails() {
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.forget_pwd);
		ResetPasswordActivity reset = follow(login, ResetPasswordActivity.class);
		type(reset, R.id.phone_number_r, "13800000003");
		assertEquals("验证码已发送,请注意查收.", clickForToast(reset, R.id.preregister_verify_code_button_r));
		// The code can be read from the server only after the send-code click above has made it
		// issue one for this number.
		fill(reset, SERVER.lastCode("13800000003"), "abc123", "abc123");
		assertEquals("重置密码成功!", clickForToast(reset, R.id.pre_register_button_r));
		assertTrue(reset.isFinishing());

		// A refused login starts no screen, so next gives null.
		assertNull(next(login("13800000003", "123456")));
		assertEquals("手机号码或密码错误，请重新输入", toast());
		assertEquals(MainActivity.class.getName(), next(login("13800000003", "abc123")).getComponent().getClassName());
	}

	@Test
	public void resetRefusesEmptyFieldsUnequalPasswordsAndAWrongCode() {
		ResetPasswordActivity reset = start(ResetPasswordActivity.class, null);
		assertEquals("手机号码，验证码，新密码不能为空，请检查。", clickForToast(reset, R.id.pre_register_button_r));
		type(reset, R.id.phone_number_r, "13800000003");
		// No code was requested in this test, so this code is wrong, but the unequal passwords are
		// checked first.
		fill(reset, "000000", "abc123", "abc124");
		assertEquals("两次密码输入不一致，请检查。", clickForToast(reset, R.id.pre_register_button_r));
		// Only the confirmation is retyped, so the code check is the only one left to fail.
		type(reset, R.id.password_con, "abc123");
		assertEquals("验证码错误或已失效，请重新获取", clickForToast(reset, R.id.pre_register_button_r));
		assertFalse(reset.isFinishing());
		assertEquals("123456", SERVER.store().driverByPhone("13800000003").getString("password"));
	}
}
