// Stand-in for the Umeng update SDK's UmengUpdateAgent: there is no update server here, so a
// check always finds the app up to date (the app's own update check is the login answer, code 150).
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

	private static boolean updateOnlyWifi = true;
	private static boolean deltaUpdate = true;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void setDeltaUpdate(boolean delta) {
		deltaUpdate = delta;
	}

	public static void update(Context context) {
		Log.d("UmengUpdateAgent", "no update (onlyWifi=" + updateOnlyWifi + ", delta=" + deltaUpdate + ")");
	}
}
