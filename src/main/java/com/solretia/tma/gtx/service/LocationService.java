/*
 * Runs Baidu location updates every 30 seconds inside a started Service and keeps the most recent
 * valid fix in a static field that any code can read. The running service publishes itself in a
 * static instance field. freshLocNow uses that field to restart updates at once, or starts the
 * service when none is running. Fixes with both coordinates zero, or either one equal to
 * Double.MIN_VALUE, are dropped, so a failed fix never replaces a good one.
 */
package com.solretia.tma.gtx.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.solretia.tma.gtx.application.DriverApplication;

/**
 * 位置服务：用百度定位 LocationClient 定时定位，记住最近一次的位置，
 * 其他界面通过 getLastLocation() 读取（还没有定位到时为 null）。不向服务器发送任何数据。
 */
public class LocationService extends Service {

	private static final String TAG = "LocationService";
	/** 定位间隔（毫秒） */
	private static final int SCAN_SPAN = 30 * 1000;

	/** 最近一次的有效位置 */
	private static volatile BDLocation lastLocation;
	/** 正在运行的服务 */
	private static LocationService instance;

	private LocationClient mLocationClient;
	private final BDLocationListener myListener = new MyLocationListener();

	/**
	 * 最近一次定位到的位置，没有时返回 null
	 */
	public static BDLocation getLastLocation() {
		return lastLocation;
	}

	/**
	 * 立即请求一次定位（登录成功时）
	 */
	public static void freshLocNow() {
		LocationService service = instance;
		if (service != null) {
			service.requestLocation();
			return;
		}
		// 服务还没有运行：启动它，启动时就会定位
		Context context = DriverApplication.getInstance();
		if (context != null) {
			try {
				// onCreate starts the client, so the first fix is requested without a separate
				// call.
				context.startService(new Intent(context, LocationService.class));
			} catch (RuntimeException e) {
				Log.w(TAG, "启动定位服务失败", e);
			}
		}
	}

	/**
	 * 忘掉最近一次的位置（退出登录时），直到下一次定位
	 */
	public static void clearLastLoc() {
		lastLocation = null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Published here and cleared in onDestroy, so freshLocNow sees null whenever no service is
		// running.
		instance = this;
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setScanSpan(SCAN_SPAN);
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setLocationNotify(false);
		option.setIgnoreKillProcess(false);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (mLocationClient != null && !mLocationClient.isStarted()) {
			mLocationClient.start();
		}
		// START_STICKY asks the system to recreate the service after it is killed, and the check
		// above restarts the client if it had stopped.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		// Clears the field only if it still points to this service, so a newer instance stays
		// registered.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/** 重新开始定位：开始时马上定位一次 */
	private void requestLocation() {
		if (mLocationClient == null) {
			return;
		}
		if (mLocationClient.isStarted()) {
			// Stopping first makes start issue a fresh request right away instead of waiting for
			// the next 30-second tick.
			mLocationClient.stop();
		}
		mLocationClient.start();
	}

	private class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			double lat = location.getLatitude();
			double lng = location.getLongitude();
			// 定位失败时经纬度为 0 或 Double.MIN_VALUE，不覆盖已有的位置
			if ((lat == 0 && lng == 0) || lat == Double.MIN_VALUE || lng == Double.MIN_VALUE) {
				Log.i(TAG, "定位失败");
				return;
			}
			// Written from the listener callback; the field is volatile so readers on other
			// threads see the new fix.
			lastLocation = location;
		}
	}
}
