/*
 * Returns the default display's width in pixels, as DisplayMetrics reports it through the
 * activity's window manager.
 */
package com.solretia.tma.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class BaseTools {

	/**
	 * @return 屏幕宽度(像素)
	 */
	public static int getWindowsWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
}
