/*
 * Collects an SMS verification code for a login the caller has already prepared, and hands the
 * code back instead of logging in itself. The login name and password come from the launching
 * intent. Tapping the code button starts a countdown and asks the server, through the
 * reset-password code request, to send a code for that login name. The code can be typed in or
 * filled in from an incoming SMS by the receiver registered in onCreate. Confirming returns the
 * name, password and code to the caller under result code 30.
 */
package com.solretia.tma.gtx;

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

public class VerCodeLoginActivity extends BaseActivity{
	private FrameLayout register_back_button;
	private Button pre_register_button_r;
	private EditText real_name;
	private EditText phone_num;
	private EditText verify_code;
	private EditText password_con;
	private int phoneLength = 11;
	private Button getVerifyCode;
	private TimeCount timeCount;
	private String loginName;
	private String password;
	private Intent MyIntent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_vercode_login);
		real_name = (EditText) findViewById(R.id.user_name_r);
		phone_num = (EditText) findViewById(R.id.phone_number_r);
		verify_code = (EditText) findViewById(R.id.preregister_verify_code_r);
		password_con = (EditText) findViewById(R.id.password_con);
		getVerifyCode = (Button) findViewById(R.id.preregister_verify_code_button_r);
		pre_register_button_r = (Button) findViewById(R.id.pre_register_button_r);
		register_back_button = (FrameLayout) findViewById(R.id.register_back_button);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		extras.getString("result");
		// The launching intent must carry extras; loginName and password are only carried through
		// to the result.
		loginName = extras.getString("loginName");
		password = extras.getString("password");
		
		// Counts down 60000 ms in 1000 ms steps and is tied to the code button. It starts before
		// the request is sent, whatever the request's outcome.
		timeCount = new TimeCount(60000, 1000, getVerifyCode);
		getVerifyCode.setOnClickListener(new View.OnClickListener() {
			/**
			 * 获取验证码
			 */
			@Override
			public void onClick(View v) {
				timeCount.start();
				verifyCodeProcess(); 
			}
		});
		
		register_back_button.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		pre_register_button_r.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				ResetPasswordOk();
			}
		});
		
		// Listens for incoming SMS broadcasts from here on. SmsContent is also given the code
		// field and a Handler created on the UI thread.
		IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		mybrodCastReceiver receiver = new mybrodCastReceiver();
		registerReceiver(receiver, filter);
		
		new SmsContent(this, new Handler(), verify_code);
	}

	

	/**
	 * 实现获取短信验证码callback
	 */
	void verifyCodeProcess(){
		HashMap map = new HashMap();
		map.put("loginName", loginName);
		httpClient.gainVerifyCodeForResetPassword(map, new HttpProcessor() {
			@Override
			public void onSuccess(Result result) {
				sendSuccess();
			}

		});
	}
	
	void ResetPasswordOk() {
		String verifyCode = verify_code.getText().toString().trim();
		// The code is trimmed first, so input of only whitespace counts as empty and keeps the
		// screen open.
		if(verifyCode.equals("")) {
			showResult("验证码不能为空，请检查。");
			return;
		}
		else {
			Intent intent = new Intent();
			intent.putExtra("loginName", loginName);
			intent.putExtra("password", password);
			intent.putExtra("verifyCode", verifyCode);
			// Result code 30 carries loginName, password and verifyCode back to the caller.
			setResult(30, intent);
			finish();
		}
	}
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}



	void showResult(String result) {
		Toast.makeText(VerCodeLoginActivity.this, result, Toast.LENGTH_SHORT).show();
	}

	private void sendSuccess() {
		showResult("验证码已发送,请注意查收.");
	}
	
	private void success() {
		showResult("登陆成功!");
		finish();
	}

	/**
	 * 动态监听短信内容
	 */
	public class mybrodCastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				return;
			}
			// Each PDU in the "pdus" extra is decoded into one SmsMessage, so a multi-part SMS
			// yields several messages, and each is checked on its own.
			Object[] pdus = (Object[]) bundle.get("pdus");
			SmsMessage[] messages = new SmsMessage[pdus.length];
			for(int i=0 ; i<messages.length ; i++){
				messages[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
			}
			for(SmsMessage message : messages){
				String numStr = message.getOriginatingAddress();
				// only messages from the verification code sender
				
				if(numStr.equals("10690000000000")){

					// The code is whatever follows the first 验证码是 marker, up to any second one: a
					// body ending in "验证码是123456" fills in "123456". A body without the marker
					// splits into one part and is skipped.
					String smsMessage= message.getDisplayMessageBody();
					String[] msg = smsMessage.split("验证码是");
					if (msg.length < 2) {
						continue;
					}
					String verCode = msg[1];

					verify_code.setText(verCode);
				}
			}
		}
	}
			
}
