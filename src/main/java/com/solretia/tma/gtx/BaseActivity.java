/*
 * Base for the screens that talk to the server. onCreate builds one HttpClientApi per activity and
 * keeps it in httpClient, so subclasses must call super.onCreate before they use it. A static
 * helper decodes a raw image resource with less memory.
 */
package com.solretia.tma.gtx;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.solretia.tma.gtx.httpapi.HttpClientApi;

import java.io.IOException;
import java.io.InputStream;

/**
 * 所有界面的基类：onCreate 中建好 httpClient（不设置界面，子类随后还要 requestWindowFeature）
 */
public class BaseActivity extends Activity {

	protected HttpClientApi httpClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		httpClient = new HttpClientApi(this);
	}

	public HttpClientApi getHttpClientApi() {
		return httpClient;
	}

	/**
	 * 以省内存的方式读取本地资源的图片
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores each pixel in 2 bytes instead of the 4 of ARGB_8888, and it has no alpha
		// channel.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
