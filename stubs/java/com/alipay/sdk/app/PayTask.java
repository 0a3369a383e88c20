// Stand-in for the Alipay SDK's PayTask: nothing is paid; payV2 answers every order with the
// SDK's result map for a failed payment (resultStatus "4000"). Like the SDK, call it off the
// main thread.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", "4000");
		result.put("result", "");
		result.put("memo", "订单支付失败");
		return result;
	}
}
