/*
 * Sets up a WebView to run JavaScript and load an HTML page from the app's assets, exposing the
 * given activity to page scripts as a named object.
 */
package com.solretia.tma.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 设置 WebView 显示 assets 中的本地页面 page.html：打开 JavaScript，并把 activity 交给页面调用（页面中为 window.android.xxx()）
 */
public class WebViewUtil {

	/** 页面中调用 activity 方法所用的对象名 */
	public static final String JS_NAME = "android";

	private static final String ASSET_URL = "file:///android_asset/";

	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
	public WebViewUtil(WebView webView, Activity activity, String page) {
		// With a null WebView the constructor does nothing, though the object is still created.
		if (webView == null) {
			return;
		}
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		// From API 17 on, scripts can call only methods of the activity annotated with
		// @JavascriptInterface.
		webView.addJavascriptInterface(activity, JS_NAME);
		webView.setWebViewClient(new WebViewClient()); // 页面内的链接仍在本 WebView 中打开
		if (page != null && page.length() > 0) {
			webView.loadUrl(ASSET_URL + page + ".html");
		}
	}
}
