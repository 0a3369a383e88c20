/*
 * Adds one text or custom view directly to the window manager as an overlay, keeping it in static
 * fields. Each show first removes whatever the previous call added, so only one overlay is up at a
 * time. Nothing removes it on a timer; it stays until hide is called.
 */
package com.solretia.tma.gtx.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class CustomToast {
	private static WindowManager wm;
	private static WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
	private static TextView tv;
	private static View mView;
	
	/**
	 * The shared static mParams makes the overlay a wrap-content, translucent toast-type window
	 * that keeps the screen on and never takes touches or focus.
	 */
	public static void show(String text, Context context) {
		hide();
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		tv = new TextView(context);
		tv.setText(text);
		tv.setTextSize(20);
		mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.format = PixelFormat.TRANSLUCENT;
		mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		mParams.setTitle("Toast");
		mParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wm.addView(tv, mParams);
	}
	
	public static void show(String text, Context context, int styleId, WindowManager.LayoutParams wmParams) {
		hide();
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		tv = new TextView(context);
		tv.setText(text);
		tv.setTextAppearance(context, styleId);
		// The caller's params and style resource are used as given; mParams is not touched.
		wm.addView(tv, wmParams);
	}
	
	//自定义视图，自由度更大
	public static void show(View pView, Context context, WindowManager.LayoutParams wmParams) {
		hide();
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mView = pView;
		wm.addView(mView, wmParams);
	}
	
	
	/**
	 * Removes whichever views are attached and clears the window manager reference; it does
	 * nothing before the first show or after an earlier hide, since wm is null then.
	 */
	public static void hide(){
		if(wm!=null){
			if (tv != null) {
				wm.removeView(tv);
				tv = null;
			}
			if (mView!=null) {
				wm.removeView(mView);
				mView = null;
			}
			if (tv == null && mView == null) wm = null;
		}
	}
}
