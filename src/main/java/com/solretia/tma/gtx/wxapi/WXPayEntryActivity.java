/*
 * Receives payment results from the WX SDK and shows them: onCreate builds the result screen,
 * creates the IWXAPI and hands the launching intent to handleIntent, which calls back into onReq
 * or onResp here. onNewIntent does the same for a later intent. onResp sets one of three result
 * texts, and the ok view closes the screen.
 */
package com.solretia.tma.gtx.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solretia.tma.gtx.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	private TextView ok, tvPayResult;
    private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pay_result);
		tvPayResult = (TextView) findViewById(R.id.pay_result);
		ok = (TextView) findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest intent; api is already set because
		// onNewIntent only reaches an instance that has run onCreate.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

    @Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// 5 为微信支付的返回类型
		if (resp.getType() == 5) {
			// Error codes other than these three leave the result text unchanged.
			switch (resp.errCode) {
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					tvPayResult.setText("支付结果：取消支付!");
					break;
				case BaseResp.ErrCode.ERR_OK:
					tvPayResult.setText("支付结果：支付成功!");
					break;
				case BaseResp.ErrCode.ERR_COMM:
					tvPayResult.setText("支付结果：支付失败!");
					break;
				default:
					break;
			}
		}
	}

}
