/*
 * Collects a real name, phone number, SMS code, password twice, an optional referrer and an
 * agreement checkbox, checks them locally and registers through the shared httpClient. Tapping the
 * code button starts a 60-second countdown and calls verifyCodeProcess, whose success stores the
 * server's seqId in registerId. registerProcess then sends that id with the form, so registerId
 * stays 0 unless a code request has succeeded first. A broadcast receiver, registered in onCreate
 * and unregistered in onDestroy, fills the code field from incoming SMS. On success the screen
 * opens login, finishes and saves the phone and password to the "driver_info" preferences.
 */
package com.solretia.tma.gtx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solretia.tma.dialog.ResultDialog;
import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.util.TimeCount;
import com.solretia.tma.view.Result;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册
 */
public class PreRegisterActivity extends BaseActivity {
	
	private EditText mobile;//获取手机号
	private EditText password;//获取登录密码
	private EditText con_password;//获取确认密码
	private EditText verifyCode;//验证码
	private Button verifyCodeButton;//验证码获取按钮
	private EditText userName;//真实名字
	private TimeCount timeCount;//计时器
	private LinearLayout ll_verify_success;
	private CheckBox box;//协议
	private ImageView showpassword1;//显示密码1
	private ImageView showpassword2;//显示密码2
	private TextView saleRual;//交易规则链接
	private EditText tuiguangren;//推广人
	
	
	/**
	 * Time of the last back press, used by onKeyDown for the two-press exit.
	 */
	private long mExitTime;//记时退出
	/**
	 * 默认手机号码11位
	 */
	private int phoneLength = 11;
	/**
	 * 默认密码最小长度为6
	 */
	private int passwordLength = 6;
	/**
	 * 注册ID
	 */
	private int registerId = 0;
	/**
	 * 短信验证码接收者
	 */
	private mybrodCastReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preregister);
		userName = (EditText)findViewById(R.id.user_name);
		mobile = (EditText)findViewById(R.id.phone_number);
		password = (EditText)findViewById(R.id.password);
		con_password = (EditText)findViewById(R.id.con_password);
		verifyCode = (EditText)findViewById(R.id.preregister_verify_code);
		tuiguangren = findViewById(R.id.tuiguangren);
		saleRual = (TextView)findViewById(R.id.sale_rual);
		saleRual.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		box = (CheckBox)findViewById(R.id.checkBox);
		showpassword1 = (ImageView)findViewById(R.id.showpassword1);
		showpassword2 = (ImageView)findViewById(R.id.showpassword2);
		ll_verify_success = (LinearLayout)findViewById(R.id.ll_verify_success);
		saleRual.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("HTML_PAGE", "rual_page");
				intent.setClass(PreRegisterActivity.this, HtmlActivity.class);
				startActivity(intent);
				
			}
		});
		
		FrameLayout main_return = findViewById(R.id.register_back_button);
		main_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		verifyCodeButton = (Button)findViewById(R.id.preregister_verify_code_button);
		// Countdown of 60 000 ms in 1 000 ms ticks, so 60 ticks, driving verifyCodeButton.
		timeCount = new TimeCount(60000, 1000, verifyCodeButton);
		// 发送验证码
		verifyCodeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The phone check only tests length: empty gets one message, and fewer than 11
				// trimmed characters gets another. For example "1381234" (7 characters) is
				// rejected, while anything of 11 or more characters passes.
				if(mobile.getText().toString().trim().equals("")) {
					showResult("手机号不能为空");
					return;
				}else if(!(mobile.getText().toString().trim().equals("")) && (mobile.getText().toString().trim().length() < phoneLength)) {
					showResult("请输入正确的手机号码");
					return;
				}
				// The countdown starts before the request is sent, so it runs even when the
				// request then fails.
				timeCount.start();
				verifyCodeProcess();
			}
		});
		
		TextView login_btn=(TextView)findViewById(R.id.login);
		        //返回登录界面
				login_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
					finish();
					
					}
		});
				
		Button registerButton = findViewById(R.id.pre_register_button);
		SharedPreferences sharedPreferences = getSharedPreferences("driver_info", Context.MODE_PRIVATE);
		String forTheFirstTimeOpen = null;
		if(ll_verify_success.getVisibility() == View.VISIBLE) {
			forTheFirstTimeOpen = sharedPreferences.getString("firstOpen", null);
			if(forTheFirstTimeOpen == null) {
			}
		}
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 用户名判断
				if (userName.getText().toString().trim().equals("")) {
					showResult("真实名称不能为空。");
					return;
				}
				
				if(mobile.getText().toString().trim().equals("")) {
					showResult("手机号不能为空。");
					return;
				}else if(!(mobile.getText().toString().trim().equals("")) && (mobile.getText().toString().trim().length() < phoneLength)) {
					showResult("请输入正确的手机号码。");
					return;
				}
				if(verifyCode.getText().toString().trim().equals("")) {
					showResult("验证码不能为空。");
					return;
				}
				if(password.getText().toString().trim().equals("")) {
					showResult("密码不能为空。");
					return;
				}else if(!(password.getText().toString().trim().equals("")) && (password.getText().toString().trim().length() < passwordLength)) {
					showResult("密码长度不得少于6个字符。");
					return;
				}else if(!(password.getText().toString().trim().equals(con_password.getText().toString().trim()))) {
					showResult("两次密码输入不一致，请检查。");
					return;
				};
				
				// The agreement box is checked last, after all field checks have passed.
				if(!box.isChecked()) {
					showResult("请先同意交易规则。");
				}else {
					registerProcess();
				}
			}
		});
		        //广播接受者
				IntentFilter intentFilter =new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
				receiver =new mybrodCastReceiver();
				// This pairs with unregisterReceiver in onDestroy; the receiver lives as long as
				// the activity.
				registerReceiver(receiver, intentFilter);
	}
	@Override
	protected void onResume() {
		super.onResume();
		                //友盟
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		// The receiver is released before the superclass teardown, matching its registration in
		// onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	public class mybrodCastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle=intent.getExtras();
			if(bundle!=null){
				
				Object [] pdus =(Object[]) bundle.get("pdus");//短信消息
				// Each PDU is decoded as its own SmsMessage, so a multi-part text is examined part
				// by part.
				for (Object pdu : pdus) {//for循环解析pdu[]数组
					SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu);
					String smsAddress=sms.getOriginatingAddress(); //短信地址
					// Only messages from this one fixed sender address are read; others are
					// skipped.
					if(smsAddress.equals("10690000000000")){
						String smsBody = sms.getDisplayMessageBody();//获取短信内容
						// The body is split on the literal marker, and the text after the first
						// marker goes into the field. For example "您的验证码是123456" splits into
						// ["您的", "123456"] and fills "123456". A body without the marker gives one
						// element and is skipped.
						String[] confirm = smsBody.split("验证码是");
						if (confirm.length < 2) {
							continue;
						}
						verifyCode.setText(confirm[1]);
					}
							}

										}
					
					}}
	
	
	/**
	 * Used for all validation and server messages on this screen.
	 */
	void showResult(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
	
	/**
	 * 注册
	 */
	void registerProcess() {
		Map<String, Object> params = new HashMap<String, Object>();
		// This is the seqId from the latest successful code request, or 0 if none has succeeded.
		params.put("registerId", this.registerId);
		params.put("loginName", this.mobile.getText().toString());
		params.put("verifyCode", this.verifyCode.getText().toString());
		params.put("userName", this.userName.getText().toString());
		params.put("password", this.password.getText().toString());
		params.put("tuiguangren",this.tuiguangren.getText().toString());
		httpClient.register(params, new HttpProcessor() {
			@Override
			public void onSuccess(Result result) {
				// The server message is shown before success() leaves for the login screen.
				showResult(result.getMessage());
				//去登陆 
					success();
			}
			@Override
			public void onAfterFailure(int code, String message, String content) {
				// Only failure code 140 shows a dialog; any other code produces nothing in this
				// callback.
				if(code == 140) {
					ResultDialog resultDialog = new ResultDialog(PreRegisterActivity.this, new ResultDialog.ResultDialogListener() {
						
						@Override
						public void resultDialog() {
							
						}
					}, "");
					// Messages containing "Exception" are replaced with a generic data-error text;
					// other messages are shown as given.
					if(message != null && message.contains("Exception")) {
						resultDialog.show("数据异常，请联系管理员", null);
					}else {
						resultDialog.show(message, null);
					}
					
				}
			}
		});
	}
	
	
	/**
	 * 获取验证码
	 */
	void verifyCodeProcess() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("loginName", this.mobile.getText().toString());
		httpClient.gainVerifyCode(params, new HttpProcessor() {
			@Override
			public void onSuccess(Result result) {
				String message = result.getMessage();
				// The result data is parsed as a JSON object and its seqId is cast to Integer.
				HashMap<String, Object> registerMap = JSON.parseObject(result.getData(), HashMap.class);
				// Each successful request overwrites the id, so registration uses the newest one.
				registerId = (Integer)registerMap.get("seqId");
				showResult(message);
			}
			@Override
			public void onAfterFailure(int code, String message, String content) {
				if(code == 140) {
					ResultDialog resultDialog = new ResultDialog(PreRegisterActivity.this, new ResultDialog.ResultDialogListener() {
						@Override
						public void resultDialog() {
						}
					}, "");
					if(message != null && message.contains("Exception")) {
						resultDialog.show("数据异常，请联系管理员", null);
					}else {
						resultDialog.show(message, null);
					}
				}
			}
		});
	}
	
	
	/**
	 * 成功
	 */
	private void success() {
      // finish() only schedules the close, so the preference write below still runs after it.
      startActivity(new Intent(PreRegisterActivity.this,LoginActivity.class));
      	finish();
		SharedPreferences sp = getSharedPreferences("driver_info",Context.MODE_PRIVATE);
		// commit() writes the login name and password to "driver_info" synchronously.
		sp.edit().putString("loginName", String.valueOf(mobile.getText()))
				.putString("password", String.valueOf(password.getText()))
				.commit();
	}
	
	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// The first press, or any press more than 2000 ms after the last recorded one, shows a
			// toast and records the time. A press within 2000 ms finishes the screen. For example,
			// presses at 0 ms and 1500 ms exit, while presses at 0 ms and 2500 ms show the toast
			// again.
			if(System.currentTimeMillis()-mExitTime>2000){
				Toast.makeText(PreRegisterActivity.this, "再按一次退出", Toast.LENGTH_SHORT).show();
				mExitTime=System.currentTimeMillis();
			}else{
				finish();
			}
			return true;
		}
		// The menu key is consumed and does nothing here.
		if(keyCode==KeyEvent.KEYCODE_MENU){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
