// Stand-in for the Umeng analytics SDK's MobclickAgent: page sessions are written to the log
// instead of being sent anywhere.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.d(TAG, "session start: " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "session end: " + context.getClass().getSimpleName());
	}

	public static void updateOnlineConfig(Context context) {
		Log.d(TAG, "online config: none (no analytics server here)");
	}
}
