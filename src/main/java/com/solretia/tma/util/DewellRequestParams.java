/*
 * Wraps loopj RequestParams so puts can be chained. Each value is sent as its String.valueOf text,
 * for example 5 as "5", and null values are left out entirely.
 */
package com.solretia.tma.util;

import com.loopj.android.http.RequestParams;

/**
 * 请求参数：put 可连写，值为 null 的参数不发送。
 */
public class DewellRequestParams {

	private RequestParams requestParams = new RequestParams();

	public DewellRequestParams put(String key, Object value) {
		if (value != null) {
			requestParams.put(key, String.valueOf(value));
		}
		return this;
	}

	public RequestParams getRequestParams() {
		return requestParams;
	}
}
