/*
 * Checks how SMS verification codes are asked for and filled in. A login that the server answers
 * by asking for a code goes through VerCodeLoginActivity, and its result is fed back to the login
 * screen. Code messages from the sender fill the code fields of every screen listening at that
 * moment. An inbox watcher on the reset screen fills its field only when SMS reading was granted
 * before it started.
 */
package com.solretia.tma.gtx;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmsCheckTest extends AccountTest {

	/**
	 * Reads a code field's current text; a field nothing has filled gives the empty string.
	 */
	private static String text(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void code160AsksForTheSmsCodeAndTheRightCodeLogsIn() {
		LoginActivity login = login("13800000002", "123456");
		// The request intent is kept so that the check screen's result can be fed back to the
		// login screen below, as the platform would do on return.
		Intent asked = peek(login);
		VerCodeLoginActivity check = follow(login, VerCodeLoginActivity.class);
		assertEquals("验证码不能为空，请检查。", clickForToast(check, R.id.pre_register_button_r));
		assertEquals("验证码已发送,请注意查收.", clickForToast(check, R.id.preregister_verify_code_button_r));
		String button = ((Button) check.findViewById(R.id.preregister_verify_code_button_r)).getText().toString();
		// After sending, the button counts down, so its text ends in a number of seconds rather
		// than a fixed value.
		assertTrue(button, button.matches("重发验证码\\d+秒"));

		type(check, R.id.preregister_verify_code_r, SERVER.lastCode("13800000002"));
		click(check, R.id.pre_register_button_r);
		// Result code 30 is what lets the login screen go on to MainActivity once the result is
		// delivered.
		assertEquals(30, shadowOf(check).getResultCode());
		shadowOf(login).receiveResult(asked, 30, shadowOf(check).getResultIntent());
		waitFor(() -> peek(login) != null);
		assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
	}

	@Test
	public void anSmsFromTheSenderFillsTheCodeAndOtherMessagesAreLeftAlone() {
		VerCodeLoginActivity check = start(VerCodeLoginActivity.class,
				new Intent().putExtra("loginName", "13800000002").putExtra("password", "123456"));
		PreRegisterActivity register = start(PreRegisterActivity.class, null);
		// The first message matches the sender and contains a code, the second has no code, and
		// the third comes from another sender; only the first code may land, in both listening
		// screens.
		sms("10690000000000", "【货运司机】您的验证码是123456");
		sms("10690000000000", "欢迎使用司机端");
		sms("10010", "您的验证码是999999");
		assertEquals("123456", text(check, R.id.preregister_verify_code_r));
		assertEquals("123456", text(register, R.id.preregister_verify_code));
	}

	@Test
	public void theInboxWatcherFillsTheCodeOnlyWithSmsPermission() {
		// The fake provider answers queries on the sms authority with the message set in its
		// static field.
		Robolectric.setupContentProvider(SystemProvider.class, "sms");
		SystemProvider.sms = "【货运司机】您的验证码是654321";
		// Started before READ_SMS is granted, so this screen must not fill its field; the second
		// one, started after the grant, does.
		ResetPasswordActivity denied = start(ResetPasswordActivity.class, null);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
		ResetPasswordActivity reset = start(ResetPasswordActivity.class, null);
		// The change notice on the inbox URI is what prompts the watcher to read the latest
		// message.
		RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
		waitFor(() -> text(reset, R.id.preregister_verify_code_r).length() > 0);
		assertEquals("654321", text(reset, R.id.preregister_verify_code_r));
		assertEquals("", text(denied, R.id.preregister_verify_code_r));
	}

	@Test
	public void aClosedRegistrationScreenTakesNoMoreSms() {
		// After back and destroy, the screen must no longer take SMS, so a later code message
		// leaves its field empty.
		ActivityController<PreRegisterActivity> c = Robolectric.buildActivity(PreRegisterActivity.class).setup();
		c.get().onBackPressed();
		c.pause().stop().destroy();
		sms("10690000000000", "【货运司机】您的验证码是123456");
		assertEquals("", text(c.get(), R.id.preregister_verify_code));
	}
}
