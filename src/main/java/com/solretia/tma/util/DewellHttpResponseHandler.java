/*
 * Turns an HTTP response into one of two callbacks. A success response whose JSON body has success
 * true goes to onSuccess(Result). Unparsable bodies, success false and transport failures all go
 * to onFailure.
 */
package com.solretia.tma.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solretia.tma.view.Result;

import org.apache.http.Header;

/**
 * 把服务器应答解析成 Result：成功调 onSuccess，失败（含网络错误）调 onFailure。
 */
public abstract class DewellHttpResponseHandler extends AsyncHttpResponseHandler {

	public abstract void onSuccess(Result result);

	public abstract void onFailure(int errorCode, String errorMessage, String errorData);

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		Result result;
		try {
			JSONObject json = JSON.parseObject(new String(responseBody, "UTF-8"));
			result = new Result();
			// Absent fields read as false, 0 or null, so a body without "success" is routed to
			// onFailure.
			result.setSuccess(json.getBooleanValue("success"));
			result.setCode(json.getIntValue("code"));
			result.setMessage(json.getString("message"));
			result.setData(json.getString("data"));
			result.setItemCount(json.getIntValue("itemCount"));
		} catch (Exception e) {
			onFailure(statusCode, "数据解析Exception:" + e.getMessage(), null);
			return;
		}
		if (result.isSuccess()) {
			onSuccess(result);
		} else {
			onFailure(result.getCode(), result.getMessage(), result.getData());
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		// A status of 0 is passed on as -1. Here errorCode is an HTTP status or -1, while parsed
		// failures carry the server's own code.
		onFailure(statusCode == 0 ? -1 : statusCode, "网络连接失败，请稍后再试", null);
	}
}
