/*
 * Sends the driver app's HTTP requests through one shared asynchronous client whose timeout is set
 * once when the class loads. GET and POST paths are prefixed with BASE_URL and the tma/driver/
 * namespace, so callers pass only the endpoint name. Calling initCookieStore with a Context before
 * making requests attaches a persistent cookie store, so session cookies are kept between
 * requests. getCookieStore reads that store back from the client's HTTP context.
 */
package com.solretia.tma.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;

public class RestClient {

	// 请求超时
	private static final int TIME_OUT_MILLIS = 15 * 1000;
	private static AsyncHttpClient client = new AsyncHttpClient();

	/* 外网服务器地址：系统属性 tma.server 可改 */
	public static final String BASE_URL = System.getProperty("tma.server", "http://app.example/");
	// 命名空间
	private static final String NAMESPACE = "tma/driver/";

	static { // 静态初始化块
		client.setTimeout(TIME_OUT_MILLIS);
	}

	/**
	 * 初始化session
	 */
	public static void initCookieStore(Context context) {
		// Creates the client if it is missing, so the cookie store has a client to attach to.
		if (client == null) {
			client = new AsyncHttpClient();
		}
		PersistentCookieStore store = new PersistentCookieStore(context);
		client.setCookieStore(store);
	}

	/**
	 * 获取 Cookie
	 */
	public static CookieStore getCookieStore() {
		return (CookieStore) client.getHttpContext().getAttribute(ClientContext.COOKIE_STORE);
	}

	// driver_client_get 方法
	public static void driverClientGet(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.get(getAbsoluteUrl(url, NAMESPACE), params, responseHandler);
	}

	// driver_client_post 方法
	public static void driverClientPost(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.post(getAbsoluteUrl(url, NAMESPACE), params, responseHandler);
	}

	/**
	 * Null wrapper params post with no parameters; otherwise the wrapped RequestParams are sent.
	 */
	public static void driverClientPost(String url, DewellRequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		if (params == null) {
			client.post(getAbsoluteUrl(url, NAMESPACE),  null, responseHandler);
		} else {
			client.post(getAbsoluteUrl(url, NAMESPACE), params.getRequestParams(), responseHandler);
		}
	}

	/**
	 * Plain concatenation with no slash handling: the relative url login yields BASE_URL +
	 * tma/driver/ + login.
	 */
	private static String getAbsoluteUrl(String relativeUrl, String namespace) {
		return BASE_URL + namespace + relativeUrl;
	}

	public static String getBaseUrl() {
		return BASE_URL;
	}

}
