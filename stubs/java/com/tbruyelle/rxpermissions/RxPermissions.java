// Stand-in for RxPermissions: request(...) emits at once whether every permission is already
// granted to the activity (Context.checkSelfPermission); it asks the user nothing.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import rx.Observable;

public class RxPermissions {

	private final Activity activity;

	public RxPermissions(Activity activity) {
		this.activity = activity;
	}

	public Observable<Boolean> request(String... permissions) {
		boolean granted = true;
		for (String permission : permissions) {
			granted &= activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
		}
		return Observable.just(granted);
	}
}
