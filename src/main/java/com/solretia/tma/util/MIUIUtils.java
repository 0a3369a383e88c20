/*
 * Detects MIUI by reading system properties through reflection on the hidden
 * android.os.SystemProperties class; any one of three MIUI keys being non-empty is enough.
 */
package com.solretia.tma.util;

import java.lang.reflect.Method;

//判断是否是小米 MIUI 系统
public class MIUIUtils {

	private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
	private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
	private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";

	/**
	 * @return 系统属性中有 MIUI 的版本信息时为 true
	 */
	public static boolean isMIUI() {
		return isSet(KEY_MIUI_VERSION_CODE) || isSet(KEY_MIUI_VERSION_NAME) || isSet(KEY_MIUI_INTERNAL_STORAGE);
	}

	private static boolean isSet(String key) {
		try {
			Class<?> sp = Class.forName("android.os.SystemProperties");
			Method get = sp.getMethod("get", String.class, String.class);
			String value = (String) get.invoke(null, key, "");
			return value != null && value.length() > 0;
		} catch (Exception e) {
			// Any reflection failure counts as the key being unset, so it reads as not MIUI.
			return false;
		}
	}
}
