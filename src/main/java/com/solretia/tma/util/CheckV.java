/*
 * Reads this app's own versionCode and versionName from the package manager. It queries afresh on
 * each call and returns 0 or an empty string when the lookup fails.
 */
package com.solretia.tma.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

//读取本应用的版本信息
public class CheckV {

	private Context context;

	public CheckV(Context context) {
		this.context = context;
	}

	/**
	 * Both caught exceptions turn into null, which each public getter maps to its fallback value.
	 */
	private PackageInfo getPackageInfo() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * @return 版本号 versionCode，读不到时为 0
	 */
	public int getVerCode() {
		PackageInfo info = getPackageInfo();
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * @return 版本名称 versionName，读不到时为空串
	 */
	public String getSoftwareInfo() {
		PackageInfo info = getPackageInfo();
		return info == null || info.versionName == null ? "" : info.versionName;
	}
}
