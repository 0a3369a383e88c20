/*
 * Binds a bank card after an SMS check. The card fields arrive as intent extras in onCreate,
 * initView shows the masked contact phone and wires the three buttons, and onClick routes each
 * click. Requesting a code starts the 60-second countdown on the code button and sends the contact
 * mobile as loginName. Confirming posts every card field plus the typed code in one postdata
 * request, and the screen closes after the onSuccess callback. The extras are read once and kept
 * in fields, so both requests use the same values.
 */
package com.solretia.tma.gtx;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.util.ConfigUtil;
import com.solretia.tma.util.DewellRequestParams;
import com.solretia.tma.util.StringUtils;
import com.solretia.tma.util.TimeCount;
import com.solretia.tma.view.Result;

import java.util.HashMap;

/**
 * 绑定银行卡的安全验证：验证码发到联系手机，输入验证码确认后保存银行卡信息
 */
public class BankSafetyVerifyActivity extends BaseActivity implements View.OnClickListener {

	private EditText edSecurityCode;
	private Button btnGainCode;
	private TimeCount timeCount;

	private String bankName;
	private String bankNum;
	private String bankProvinceCity;
	private String bankOwner;
	private String contactMobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bank_safety_verify);

		// Absent extras stay null. Only contactMobile is checked, in gainVerifyCode, and maskPhone
		// turns a null into an empty string.
		bankName = getIntent().getStringExtra("bank_name");
		bankNum = getIntent().getStringExtra("bank_num");
		bankProvinceCity = getIntent().getStringExtra("bankProvinceCity");
		bankOwner = getIntent().getStringExtra("bankOwner");
		contactMobile = getIntent().getStringExtra("contactMobile");

		initView();
	}

	private void initView() {
		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		TextView tvPhone = (TextView) findViewById(R.id.tv_phone);
		edSecurityCode = (EditText) findViewById(R.id.ed_security_code);
		btnGainCode = (Button) findViewById(R.id.btn_gain_code);
		Button btnAffirm = (Button) findViewById(R.id.btn_affirm);

		tvPhone.setText("验证码将发送至手机：" + maskPhone(contactMobile));

		ivBack.setOnClickListener(this);
		btnGainCode.setOnClickListener(this);
		btnAffirm.setOnClickListener(this);

		// 60 秒倒计时, 每秒刷新
		timeCount = new TimeCount(60000L, 1000L, btnGainCode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.btn_gain_code:
				gainVerifyCode();
				break;
			case R.id.btn_affirm:
				saveBankInfo();
				break;
		}
	}

	/**
	 * 发送银行卡验证码到联系手机
	 */
	private void gainVerifyCode() {
		if (StringUtils.strIsBlank(contactMobile)) {
			showResult("联系手机不存在，无法发送验证码");
			return;
		}
		// The countdown starts before the request goes out, so the button is held for the full
		// period whatever the request returns.
		timeCount.start();
		HashMap map = new HashMap();
		map.put("loginName", contactMobile);
		httpClient.gainVerifyCodeUpdate(map, new HttpProcessor() {
			@Override
			public void onSuccess(Result result) {
				showResult("验证码已发送,请注意查收.");
			}
		});
	}

	/**
	 * 验证码和银行卡信息一起提交
	 */
	private void saveBankInfo() {
		// Trimmed, so a code made only of spaces counts as empty and is rejected.
		String code = edSecurityCode.getText().toString().trim();
		if (code.equals("")) {
			showResult("请输入动态验证码!");
			return;
		}
		HashMap map = new HashMap();
		map.put("bank_name", bankName);
		map.put("bank_num", bankNum);
		map.put("bank_province_city", bankProvinceCity);
		map.put("bank_owner", bankOwner);
		map.put("contact_mobile", contactMobile);
		map.put("verifyCode", code);
		// The map goes through ConfigUtil.escapeMap before gainPostdata wraps it, the same steps
		// getBankList in BanksActivity uses.
		ConfigUtil.escapeMap(map);
		DewellRequestParams params = new DewellRequestParams();
		params.put("postdata", ConfigUtil.gainPostdata(map));
		httpClient.processBankInfo(params, new HttpProcessor() {
			@Override
			public void onSuccess(Result result) {
				// A non-blank server message is shown first, otherwise a fixed success text. The
				// screen then closes in either case.
				showResult(StringUtils.strIsNotBlank(result.getMessage()) ? result.getMessage() : "银行卡绑定成功!");
				finish();
			}
		});
	}

	/** 手机号中间四位用*号 */
	private static String maskPhone(String phone) {
		if (phone == null) {
			return "";
		}
		if (phone.length() == 11) {
			// Keeps the first three and last four digits of an 11-character number, so 12345678901
			// is shown as 123****8901.
			return phone.substring(0, 3) + "****" + phone.substring(7);
		}
		// Any other length is shown unmasked.
		return phone;
	}

	void showResult(String result) {
		Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
	}
}
