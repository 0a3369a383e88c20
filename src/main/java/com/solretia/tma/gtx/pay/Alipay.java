/*
 * Starts an Alipay payment for a server-provided order string and reports the outcome as a long
 * toast. The SDK call runs on a new background thread. Its result map is posted to a main-looper
 * handler, so handleResult and the toast run on the UI thread. An empty order string skips the SDK
 * and reports failure at once.
 */
package com.solretia.tma.gtx.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 支付宝支付：把服务器生成的订单信息交给支付宝SDK（PayTask.payV2，不能在主线程调用），
 * 在主线程告诉用户支付结果
 */
public class Alipay {

	/** 支付成功 */
	private static final String RESULT_SUCCESS = "9000";
	/** 正在处理中，结果以服务器为准 */
	private static final String RESULT_PROCESSING = "8000";
	/** 用户取消 */
	private static final String RESULT_CANCEL = "6001";

	private Activity activity;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public Alipay(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 发起支付
	 *
	 * @param orderInfo 服务器签好名的订单信息
	 */
	public void payV2(final String orderInfo) {
		if (TextUtils.isEmpty(orderInfo)) {
			showResult("支付结果：支付失败!");
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(activity);
				final Map<String, String> result = alipay.payV2(orderInfo, true);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						handleResult(result);
					}
				});
			}
		}).start();
	}

	private void handleResult(Map<String, String> result) {
		// A null map or a missing resultStatus falls through every check to the failure message,
		// and so does any code other than the three constants.
		String resultStatus = result == null ? null : result.get("resultStatus");
		if (RESULT_SUCCESS.equals(resultStatus)) {
			showResult("支付结果：支付成功!");
		} else if (RESULT_PROCESSING.equals(resultStatus)) {
			showResult("支付结果：支付确认中!");
		} else if (RESULT_CANCEL.equals(resultStatus)) {
			showResult("支付结果：取消支付!");
		} else {
			showResult("支付结果：支付失败!");
		}
	}

	private void showResult(String text) {
		Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_LONG).show();
	}
}
