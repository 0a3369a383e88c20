/*
 * Lets a user reset a password by phone. The code button checks the phone field, starts a
 * 60-second countdown on that button and asks the server to send a verification code. An SMS
 * broadcast receiver can fill the code field from an incoming message. The submit button checks
 * that phone, code and password are filled and that both password fields match, then posts them
 * and closes the screen on success. Each check reads the EditText fields at click time, so no
 * input is cached between steps.
 */
package com.solretia.tma.gtx;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.gtx.service.SmsContent;
import com.solretia.tma.util.TimeCount;
import com.solretia.tma.view.Result;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class ResetPasswordActivity extends BaseActivity {
	private EditText phone_num;
	private EditText verify_code;
	private EditText password;
	private EditText password_con;
	private Button getVerifyCode;
	private Button pre_register_button_r;
	private FrameLayout register_back_button;
	private TimeCount timeCount;
	/**
	 * Minimum accepted phone length: shorter numbers are rejected, while longer ones pass this
	 * check.
	 */
	private int phoneLength = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);

		phone_num = (EditText) findViewById(R.id.phone_number_r);
		verify_code = (EditText) findViewById(R.id.preregister_verify_code_r);
		password = (EditText) findViewById(R.id.password_r);
		password_con = (EditText) findViewById(R.id.password_con);

		getVerifyCode = (Button) findViewById(R.id.preregister_verify_code_button_r);
		pre_register_button_r = (Button) findViewById(R.id.pre_register_button_r);
		register_back_button = (FrameLayout) findViewById(R.id.register_back_button);

		// Countdown of 60000 ms with 1000 ms ticks, tied to the code button; it is started on each
		// accepted click before the request is sent.
		timeCount = new TimeCount(60000, 1000, getVerifyCode);

		getVerifyCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The empty check comes first, so the else-if only rejects non-empty input shorter
				// than phoneLength, e.g. a 10-digit entry.
				if (phone_num.getText().toString().trim().equals("")) {
					showResult("手机号不能为空");
					return;
				} else if (!phone_num.getText().toString().trim().equals("")
						&& phone_num.getText().toString().trim().length() < phoneLength) {
					showResult("请输入正确的手机号码");
					return;
				}
				timeCount.start();
				verifyCodeProcess();
			}
		});
		register_back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ResetPasswordActivity.this.finish();
			}
		});
		pre_register_button_r.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ResetPasswordOk();
			}
		});
		// Listens for SMS_RECEIVED broadcasts, limited to senders holding BROADCAST_SMS, so that
		// mybrodCastReceiver can fill in the code.
		IntentFilter filter = new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED");
		BroadcastReceiver receiver = new mybrodCastReceiver();
		registerReceiver(receiver, filter, Manifest.permission.BROADCAST_SMS, null);
		SmsContent content = new SmsContent(ResetPasswordActivity.this,
				new Handler(), verify_code);
	}

	void verifyCodeProcess() {
		// Only the trimmed phone number is sent, as loginName; only success is handled, and it
		// just shows a confirmation toast.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("loginName", phone_num.getText().toString().trim());

		httpClient.gainVerifyCodeForResetPassword(params, new HttpProcessor() {
			@Override
			public void onSuccess(Result result) {
				sendSuccess();
			}

		});
	}

	void ResetPasswordOk() {
		final String password_ok = password.getText().toString().trim();
		final String verify_code_ok = verify_code.getText().toString().trim();
		final String phonenum_ok = phone_num.getText().toString().trim();
		final String passwordcon = password_con.getText().toString().trim();
		// The confirmation field is not part of the empty check; an empty confirmation with a
		// non-empty password fails the match check below instead.
		if (password_ok.equals("") || verify_code_ok.equals("")
				|| phonenum_ok.equals("")) {
			showResult("手机号码，验证码，新密码不能为空，请检查。");
			return;
		}

		if (!password_ok.equals(passwordcon)) {
			showResult("两次密码输入不一致，请检查。");
			return;
		}

		// The reset call receives the phone, new password and code under the keys loginName,
		// password and verifyCode.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("loginName", phonenum_ok);
		params.put("password", password_ok);
		params.put("verifyCode", verify_code_ok);

		httpClient.passwordReset2(params, new HttpProcessor() {
			@Override
			public void onSuccess(Result result) {
				success();
			}
		});

	}

	public class mybrodCastReceiver extends BroadcastReceiver {

		// 当短信到来时触发
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			SmsMessage msg = null;
			if (null != bundle) {
				// Raw PDUs of the incoming message; without them there is nothing to parse, so the
				// method returns.
				Object[] smsObj = (Object[]) bundle.get("pdus");
				if (smsObj == null) {
					return;
				}
				for (Object object : smsObj) {
					msg = SmsMessage.createFromPdu((byte[]) object);
					// Only messages from one fixed originating address are used; all others are
					// ignored.
					if (msg != null && "10650000000000".equals(msg.getOriginatingAddress())) {
						String box_context = msg.getDisplayMessageBody();
						if (box_context == null) {
							continue;
						}
						// Takes the text after the first marker phrase, up to any second
						// occurrence; e.g. a body "X验证码是1234" gives "1234". A later matching PDU
						// overwrites the field again.
						String[] confirm = box_context.split("验证码是");
						if (confirm.length < 2) {
							continue;
						}
						String verfyCode = confirm[1];
						verify_code.setText(verfyCode);
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	void showResult(String result) {
		Toast.makeText(ResetPasswordActivity.this, result, Toast.LENGTH_SHORT)
				.show();
	}

	private void sendSuccess() {
		showResult("验证码已发送,请注意查收.");
	}

	/**
	 * Shows the success toast, then closes the screen.
	 */
	private void success() {
		showResult("重置密码成功!");
		finish();
	}
}
